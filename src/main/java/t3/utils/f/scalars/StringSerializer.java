/*
 * Writes a String as a Java string literal, escaped and quoted by the formatter, so quotes and
 * newlines stay valid in the generated source.
 */
package t3.utils.f.scalars;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class StringSerializer extends BaseValueSerializer {
    final JavaBsonFormatter registry;

    StringSerializer(JavaBsonFormatter registry) {
        super();

        this.registry = registry;
    }

    @Override
    public void write(Object value, StringBuilder output, FormatOptions options) {
        String str = (String)value;

        append(output, registry.quote(str));
    }
}
