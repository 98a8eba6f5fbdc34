/*
 * Writes a BSON code value as new Javascript( followed by the quoted source on its own deeper line
 * and ) on the next line, and registers the Javascript import. Each indent is matched by an
 * outdent, so the nesting level is unchanged afterwards.
 */
package t3.utils.codegen.php;

import org.bson.types.Code;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class CodeSerializer extends BaseValueSerializer {
    final PhpSerializer owner;

    CodeSerializer(PhpSerializer owner) {
        this.owner = owner;
    }

    @Override
    public void write(Object value, StringBuilder ln, FormatOptions ctx) {
        Code code = (Code) value;

        owner.addImport("MongoDB\\BSON\\Javascript");
        indent();

        appendText(ln, "new Javascript(");
        indent();
            owner.endLine(ln);
            appendText(ln, PhpSerializer.quoteString(code.getCode()));
        outdent();
        owner.endLine(ln);
        appendText(ln, ")");
        outdent();
    }
}
