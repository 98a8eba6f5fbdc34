/*
 * Writes BSON JavaScript code as a Python Code(...) call and registers the import it needs.
 */
package t3.utils.codegen.python;

import org.bson.types.Code;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class PythonCodeSerializer extends BaseValueSerializer {
    final PythonSerializer root;

    PythonCodeSerializer(PythonSerializer root) {
        this.root = root;
    }

    @Override
    public void write(Object value, StringBuilder buf, FormatOptions opts) {
        Code code = (Code) value;

        root.addImport("bson.code.Code");
        // The code text is quoted with the u prefix and escaped, so a body of return 1 gives
        // Code(u"return 1").
        append(buf, "Code(" + root.quoteUnicode(code.getCode()) + ")");
    }
}
