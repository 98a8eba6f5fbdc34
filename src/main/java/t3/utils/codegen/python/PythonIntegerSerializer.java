/*
 * Writes an Integer as plain decimal digits, which Python reads as an int literal with no import,
 * so -42 prints as -42.
 */
package t3.utils.codegen.python;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class PythonIntegerSerializer extends BaseValueSerializer {
    final PythonSerializer root;

    PythonIntegerSerializer(PythonSerializer root) {
        this.root = root;
    }

    @Override
    public void write(Object value, StringBuilder buf, FormatOptions opts) {
        int num = (Integer) value;

        append(buf, Integer.valueOf(num).toString());
    }
}
