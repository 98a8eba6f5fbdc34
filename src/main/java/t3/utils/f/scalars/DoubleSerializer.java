/*
 * Writes a Double as Java source, mapping NaN and the infinities to Double constants because
 * Double.toString would give "NaN" or "Infinity", which are not valid literals.
 */
package t3.utils.f.scalars;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class DoubleSerializer extends BaseValueSerializer {
    final JavaBsonFormatter registry;

    DoubleSerializer(JavaBsonFormatter registry) {
        super();

        this.registry = registry;
    }

    @Override
    public void write(Object value, StringBuilder output, FormatOptions options) {
        Double d = (Double) value;
        if (d.isNaN()) {
            append(output, "Double.NaN");
        } else if (d.isInfinite()) {
            append(output, d > 0 ? "Double.POSITIVE_INFINITY" : "Double.NEGATIVE_INFINITY");
        } else {
            // Finite values use toString, e.g. 1e20 becomes 1.0E20, a valid double literal.
            append(output, d.toString());
        }
    }
}
