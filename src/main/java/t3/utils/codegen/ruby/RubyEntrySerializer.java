/*
 * Writes one document field as a Ruby hash pair, key => value, with the value going through the
 * general value dispatch.
 */
package t3.utils.codegen.ruby;

import java.util.Map;

import t3.utils.FormatOptions;
import t3.utils.codegen.BaseValueSerializer;
import t3.utils.export.format.serializer.SerializerConfig;

class RubyEntrySerializer extends BaseValueSerializer {
    final RubySerializer root;

    public RubyEntrySerializer(RubySerializer root, SerializerConfig config) {
        super(root, config);
        this.root = root;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void write(Object obj, StringBuilder buf, FormatOptions opts) {
        final Map.Entry<String, Object> entry = (Map.Entry<String, Object>) obj;

        // symbol() gives :age for a key such as age, which looks like an identifier, but keeps
        // "$gt" or "a.b" as quoted strings because they cannot be bare symbols.
        append(buf, RubySerializer.symbol(entry.getKey()));
        append(buf, " => ");
        writeValue(entry.getValue(), buf, opts);
    }
}
