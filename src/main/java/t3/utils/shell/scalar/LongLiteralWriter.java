/*
 * Writes a Long as its decimal text with an L suffix, so 5 becomes "5L". The suffix makes the
 * literal a long, which Java needs for values beyond the int range.
 */
package t3.utils.shell.scalar;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class LongLiteralWriter extends BaseValueSerializer {

    final MongoJavaCodeGenerator generator;

    LongLiteralWriter(MongoJavaCodeGenerator generator) {
        super();
        this.generator = generator;
    }

    @Override
    public void write(Object value, StringBuilder sb, FormatOptions options) {
        Long dv = (Long) value;
        append(sb, dv.toString() + "L");
    }
}
