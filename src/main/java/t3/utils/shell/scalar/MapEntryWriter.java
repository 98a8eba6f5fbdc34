/*
 * Writes a map entry as the quoted key, ", " and the rendered value, which is the argument list
 * that DocumentWriter wraps in ".append(...)". For key n and value 3 it gives "n", 3. Keys are
 * expected to be Strings.
 */
package t3.utils.shell.scalar;

import java.util.Map;

import t3.utils.FormatOptions;
import t3.utils.codegen.BaseValueSerializer;
import t3.utils.export.format.serializer.SerializerConfig;

class MapEntryWriter extends BaseValueSerializer {

    final MongoJavaCodeGenerator generator;

    public MapEntryWriter(MongoJavaCodeGenerator generator, SerializerConfig si) {
        super(generator, si);
        this.generator = generator;
    }

    @Override
    public void write(Object value, StringBuilder sb, FormatOptions options) {
        Map.Entry<String, Object> entry = (Map.Entry<String, Object>) value;
        append(sb, generator.quote(entry.getKey()));
        append(sb, ", ");
        writeValue(entry.getValue(), sb, options);
    }

}
