package t3.utils.codegen.python;

import org.bson.Document;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.pmw.tinylog.Logger;

import t3.utils.FormatOptions;
import t3.utils.codegen.BaseValueSerializer;
import t3.utils.export.format.serializer.SerializerConfig;

/**
 * Writes code with scope as a bson Code of the code text and the scope dict.
 */
class PythonCodeWScopeSerializer extends BaseValueSerializer {
    final PythonSerializer root;

    PythonCodeWScopeSerializer(PythonSerializer root, SerializerConfig config) {
        super(root, config);
        this.root = root;
    }

    @Override
    public void write(Object value, StringBuilder buf, FormatOptions opts) {
        String code;
        Document scope;
        if (value instanceof CodeWScope) {
            code = ((CodeWScope) value).getCode();
            scope = new Document(((CodeWScope) value).getScope().toMap());
        } else if (value instanceof CodeWithScope) {
            code = ((CodeWithScope) value).getCode();
            scope = ((CodeWithScope) value).getScope();
        } else {
            Logger.warn("Invalid CodeWScope serialization: " + value);
            return;
        }
        root.addImport("bson.code.Code");
        append(buf, "Code(");
        indent();
        root.endLine(buf);
        append(buf, root.quoteUnicode(code) + ",");
        root.endLine(buf);
        writeValue(scope, buf, opts);
        dedent();
        root.endLine(buf);
        append(buf, ")");
    }
}
