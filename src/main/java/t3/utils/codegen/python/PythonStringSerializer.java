/*
 * Writes a String as a u-prefixed, double-quoted Python literal, using the root escaping for
 * quotes, backslashes, control characters and characters outside printable ASCII.
 */
package t3.utils.codegen.python;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class PythonStringSerializer extends BaseValueSerializer {
    final PythonSerializer root;

    PythonStringSerializer(PythonSerializer root) {
        this.root = root;
    }

    @Override
    public void write(Object value, StringBuilder buf, FormatOptions opts) {
        String data = (String) value;
        append(buf, root.quoteUnicode(data));
    }
}
