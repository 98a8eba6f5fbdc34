/*
 * Writes a double as a PHP number literal. NaN and the infinities have no literal form, so they
 * become the PHP constants NAN, INF and -INF. Other values use Java's toString, for example 1.0E10
 * for ten billion.
 */
package t3.utils.codegen.php;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class DoubleSerializer extends BaseValueSerializer {
    final PhpSerializer owner;

    DoubleSerializer(PhpSerializer owner) {
        this.owner = owner;
    }

    @Override
    public void write(Object value, StringBuilder ln, FormatOptions ctx) {
        Double numberValue = (Double) value;
        if (numberValue.isNaN()) {
            appendText(ln, "NAN");
        } else if (numberValue.isInfinite()) {
            appendText(ln, numberValue > 0 ? "INF" : "-INF");
        } else {
            appendText(ln, numberValue.toString());
        }
    }
}
