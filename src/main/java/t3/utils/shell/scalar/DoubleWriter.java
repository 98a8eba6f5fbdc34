/*
 * Renders a Double as a Java literal. NaN maps to Double.NaN, infinities map by sign to
 * Double.POSITIVE_INFINITY or Double.NEGATIVE_INFINITY, and finite values use Double.toString
 * output such as "2.5" or "1.0E-5", which Java accepts as double literals.
 */
package t3.utils.shell.scalar;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class DoubleWriter extends BaseValueSerializer {

    final MongoJavaCodeGenerator generator;

    DoubleWriter(MongoJavaCodeGenerator generator) {
        super();
        this.generator = generator;
    }

    @Override
    public void write(Object value, StringBuilder sb, FormatOptions options) {
        Double dv = (Double) value;

        if (dv.isNaN()) {
            append(sb, "Double.NaN");
        } else if (dv.isInfinite()) {
            append(sb, dv.doubleValue() > 0 ? "Double.POSITIVE_INFINITY" : "Double.NEGATIVE_INFINITY");
        } else {
            append(sb, dv.toString());
        }

    }

}
