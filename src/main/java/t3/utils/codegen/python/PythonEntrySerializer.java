/*
 * Writes one document field for Python, either as a key: value entry or, in sort clauses, as a
 * (key, value) tuple. The key is a u-prefixed escaped string, and the value goes through the
 * general value dispatch.
 */
package t3.utils.codegen.python;

import java.util.Map;

import t3.utils.FormatOptions;
import t3.utils.codegen.BaseValueSerializer;
import t3.utils.export.format.serializer.SerializerConfig;

class PythonEntrySerializer extends BaseValueSerializer {
    final PythonSerializer root;

    public PythonEntrySerializer(PythonSerializer root, SerializerConfig config) {
        super(root, config);
        this.root = root;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void write(Object obj, StringBuilder buf, FormatOptions opts) {
        final Map.Entry<String, Object> entry = (Map.Entry<String, Object>) obj;

        // Sort clauses are written as a sequence of pairs, not dict entries, so the field age with
        // -1 becomes (u"age", -1) instead of u"age": -1.
        if (opts == FormatOptions.SORT_CLAUSE) {
            append(buf, "(" + root.quoteUnicode(entry.getKey()) + ", ");
            writeValue(entry.getValue(), buf, opts);
            append(buf, ")");
        } else {
            append(buf, root.quoteUnicode(entry.getKey()));

            append(buf, ": ");
            writeValue(entry.getValue(), buf, opts);
        }
    }
}
