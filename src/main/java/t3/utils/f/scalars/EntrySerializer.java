/*
 * Writes a map entry as the argument pair "key", value: the key is cast to String and quoted, and
 * the value goes through writeValue to the serializer registered for its type.
 */
package t3.utils.f.scalars;

import java.util.Map;

import t3.utils.FormatOptions;
import t3.utils.codegen.BaseValueSerializer;
import t3.utils.export.format.serializer.SerializerConfig;

class EntrySerializer extends BaseValueSerializer {
    final JavaBsonFormatter registry;

    public EntrySerializer(JavaBsonFormatter registry, SerializerConfig formatter) {
        super(registry, formatter);
        this.registry = registry;
    }

    @Override
    public void write(Object value, StringBuilder output, FormatOptions options) {
        Map.Entry entry = (Map.Entry)value;
        append(output, registry.quote((String)entry.getKey()));
        append(output, ", ");
        writeValue(entry.getValue(), output, options);
    }
}
