/*
 * Writes a Boolean as the Python literal True or False.
 */
package t3.utils.codegen.python;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class PythonBooleanSerializer extends BaseValueSerializer {
    final PythonSerializer root;

    PythonBooleanSerializer(PythonSerializer root) {
        this.root = root;
    }

    @Override
    public void write(Object value, StringBuilder buf, FormatOptions opts) {
        boolean bool = (Boolean) value;

        // Python capitalizes its boolean literals, so Java's true and false text cannot be used as
        // is.
        append(buf, bool ? "True" : "False");
    }
}
