package t3.utils.codegen.php;

import org.bson.Document;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.pmw.tinylog.Logger;

import t3.utils.FormatOptions;
import t3.utils.codegen.BaseValueSerializer;
import t3.utils.export.format.serializer.SerializerConfig;

/**
 * Writes code with scope as a Javascript of the code text and the scope, the scope going through
 * the document serializer.
 */
class CodeWithScopeSerializer extends BaseValueSerializer {
    final PhpSerializer owner;

    CodeWithScopeSerializer(PhpSerializer owner, SerializerConfig cfg) {
        super(owner, cfg);
        this.owner = owner;
    }

    @Override
    public void write(Object value, StringBuilder ln, FormatOptions ctx) {
        String code;
        Document scope;
        if (value instanceof CodeWScope) {
            CodeWScope codeWScope = (CodeWScope) value;
            code = codeWScope.getCode();
            scope = new Document(codeWScope.getScope().toMap());
        } else if (value instanceof CodeWithScope) {
            CodeWithScope codeWithScope = (CodeWithScope) value;
            code = codeWithScope.getCode();
            scope = codeWithScope.getScope();
        } else {
            Logger.warn("Invalid CodeWScope serialization: " + value);
            return;
        }

        owner.addImport("MongoDB\\BSON\\Javascript");
        appendText(ln, "new Javascript(");
        indent();
        owner.endLine(ln);
        appendText(ln, PhpSerializer.quoteString(code) + ",");
        owner.endLine(ln);
        writeValue(scope, ln, ctx);
        outdent();
        owner.endLine(ln);
        appendText(ln, ")");
    }
}
