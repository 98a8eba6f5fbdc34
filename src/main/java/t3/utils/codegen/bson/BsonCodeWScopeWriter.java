/*
 * Serializes a JavaScript-with-scope value as a "new BsonJavaScriptWithScope(" expression, with
 * the quoted code and the scope document on their own indented lines. CodeWScope and CodeWithScope
 * inputs are both reduced to a code string and a Document before anything is written, and the
 * scope is rendered recursively through writeValue.
 */
package t3.utils.codegen.bson;

import org.bson.Document;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.pmw.tinylog.Logger;

import t3.utils.FormatOptions;
import t3.utils.codegen.BaseValueSerializer;
import t3.utils.export.format.serializer.SerializerConfig;

class BsonCodeWScopeWriter extends BaseValueSerializer {

    final BsonSerializer generator;

    public BsonCodeWScopeWriter(BsonSerializer generator, SerializerConfig si) {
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
            // CodeWScope holds its scope as a BSON object, so its map is copied into a Document to
            // follow the same path as CodeWithScope.
            scope = new Document(codeWScope.getScope().toMap());
        } else if (value instanceof CodeWithScope) {
            CodeWithScope codeWithScope = (CodeWithScope) value;
            code = codeWithScope.getCode();
            scope = codeWithScope.getScope();
        } else {
            Logger.warn("Invalid CodeWScope serialization: " + value);
            // The return comes before any indent, so indent and outdent calls stay paired and
            // nothing is appended.
            return;
        }

        generator.addImport("MongoDB.Bson");

        indent();

        append(sb, "new BsonJavaScriptWithScope(");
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
