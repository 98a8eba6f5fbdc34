/*
 * Emits a multi-line "new CodeWithScope(source, scope)" expression for either the legacy
 * CodeWScope or the CodeWithScope type, first reducing both to a source string and an
 * org.bson.Document scope. The scope is written through writeValue, so it is formatted by whatever
 * serializer is registered for Document, and the indent and outdent calls bracket the nested
 * lines.
 */
package t3.utils.f.scalars;

import org.bson.Document;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.pmw.tinylog.Logger;

import t3.utils.FormatOptions;
import t3.utils.codegen.BaseValueSerializer;
import t3.utils.export.format.serializer.SerializerConfig;

class CodeWithScopeSerializer extends BaseValueSerializer {
    final JavaBsonFormatter registry;

    public CodeWithScopeSerializer(JavaBsonFormatter registry, SerializerConfig formatter) {
        super(registry, formatter);
        this.registry = registry;
    }

    @Override
    public void write(Object value, StringBuilder output, FormatOptions options) {
        String source;
        org.bson.Document scope;

        if (value instanceof CodeWScope) {
            CodeWScope scoped = (CodeWScope)value;
            source = scoped.getCode();
            // The legacy scope is copied from its map into a Document so that both branches hand
            // writeValue the same type.
            scope = new Document(scoped.getScope().toMap());
        } else if (value instanceof CodeWithScope) {
            CodeWithScope scoped = (CodeWithScope)value;
            source = scoped.getCode();
            scope = scoped.getScope();
        } else {
            Logger.warn("Invalid CodeWScope serialization: " + value);
            // Any other type only logs a warning and writes nothing to the output.
            return;
        }

        registry.addImport("org.bson.types.CodeWithScope");

        //
        //  new CodeWithScope(
        //      <code>,
        //          <scope>)
        //
        indent();
        append(output, "new CodeWithScope(");
        indent();
        registry.endLine(output);
        append(output, registry.quote(source) + ",");
        registry.endLine(output);
        writeValue(scope, output, options);
        outdent();
        registry.endLine(output);
        append(output, ")");
        outdent();
    }
}
