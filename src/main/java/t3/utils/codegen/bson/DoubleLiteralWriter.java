/*
 * Renders a Double as a literal. NaN and the two infinities become the named constants written
 * below, and any other value uses Double.toString, so 1.0 gives "1.0" and 1e20 gives "1.0E20".
 */
package t3.utils.codegen.bson;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class DoubleLiteralWriter extends BaseValueSerializer {

    final BsonSerializer generator;

    DoubleLiteralWriter(BsonSerializer generator) {
        super();
        this.generator = generator;
    }

    @Override
    public void write(Object value, StringBuilder sb, FormatOptions options) {
        Double dv = (Double) value;

        if (dv.isNaN()) {
            append(sb, "Double.NaN");
        } else if (dv.isInfinite()) {
            append(sb, dv.doubleValue() > 0 ? "Double.PositiveInfinity" : "Double.NegativeInfinity");
        } else {
            append(sb, dv.toString());
        }
    }
}
