/*
 * Writes a Long as a decimal literal with an L suffix, so 5000000000 becomes 5000000000L, which
 * would not compile as a plain int literal.
 */
package t3.utils.f.scalars;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class LongSerializer extends BaseValueSerializer {
    final JavaBsonFormatter registry;

    LongSerializer(JavaBsonFormatter registry) {
        super();

        this.registry = registry;
    }

    @Override
    public void write(Object value, StringBuilder output, FormatOptions options) {
        append(output, ((Long) value).toString() + "L");
    }
}
