/*
 * Writes one document field as a PHP array element 'key' => value. The key is quoted with
 * quoteString, and the value goes back through writeValue, so nested documents, arrays and BSON
 * types use their own registered serializers.
 */
package t3.utils.codegen.php;

import java.util.Map;

import t3.utils.FormatOptions;
import t3.utils.codegen.BaseValueSerializer;
import t3.utils.export.format.serializer.SerializerConfig;

class MapEntrySerializer extends BaseValueSerializer {
    final PhpSerializer owner;

    public MapEntrySerializer(PhpSerializer owner, SerializerConfig cfg) {
        super(owner, cfg);
        this.owner = owner;
    }

    @Override
    public void write(Object value, StringBuilder ln, FormatOptions ctx) {
        Map.Entry<String, ?> entry = (Map.Entry<String, ?>) value;

        appendText(ln, PhpSerializer.quoteString(entry.getKey()));
        appendText(ln, " => ");

        writeValue(entry.getValue(), ln, ctx);
    }
}
