/*
 * Emits a JavaScript-with-scope value as "new CodeWScope(" followed by the quoted code and the
 * scope document on indented lines, then ")" on its own line. CodeWScope and CodeWithScope inputs
 * are both reduced to a code string and a Document, so the output does not depend on which type
 * arrived. The scope goes through writeValue and therefore through the writer registered for
 * Document.
 */
package t3.utils.shell.scalar;

import org.bson.Document;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.pmw.tinylog.Logger;

import t3.utils.FormatOptions;
import t3.utils.codegen.BaseValueSerializer;
import t3.utils.export.format.serializer.SerializerConfig;

class CodeWScopeWriter extends BaseValueSerializer {

    final MongoJavaCodeGenerator generator;

    public CodeWScopeWriter(MongoJavaCodeGenerator generator, SerializerConfig si) {
        super(generator, si);
        this.generator = generator;
    }

    @Override
    public void write(Object value, StringBuilder sb, FormatOptions options) {
        String code;
        Document scope;
        if (value instanceof CodeWScope) {
            CodeWScope codeWScope = (CodeWScope) value;
            code = codeWScope.getCode();
            // The scope is copied through its map into a new Document to match the CodeWithScope
            // branch.
            scope = new Document(codeWScope.getScope().toMap());
        } else if (value instanceof CodeWithScope) {
            CodeWithScope codeWithScope = (CodeWithScope) value;
            code = codeWithScope.getCode();
            scope = codeWithScope.getScope();
        } else {
            Logger.warn("Invalid CodeWScope serialization: " + value);
            // The return comes before indent, so indentation stays balanced; values of other types
            // emit nothing.
            return;
        }

        generator.addImport("org.bson.types.CodeWScope");

        indent();

        append(sb, "new CodeWScope(");
        indent();

        generator.endLine(sb);
        append(sb, generator.quote(code) + ",");
        generator.endLine(sb);

        writeValue(scope, sb, options);

        outdent();

        generator.endLine(sb);
        append(sb, ")");

        outdent();
    }
}
