/*
 * Writes BSON JavaScript code as a BSON::Code.new call with the quoted code on its own indented
 * line and the closing parenthesis on a line after it.
 */
package t3.utils.codegen.ruby;

import org.bson.types.Code;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class RubyCodeSerializer extends BaseValueSerializer {
    final RubySerializer root;

    RubyCodeSerializer(RubySerializer root) {
        this.root = root;
    }

    @Override
    public void write(Object value, StringBuilder buf, FormatOptions opts) {
        Code code = (Code) value;
        root.addImport("bson");

        append(buf, "BSON::Code.new(");
        indent();
        root.endLine(buf);

        // quote escapes # as well, so a #{...} inside the JavaScript stays literal text and is not
        // Ruby interpolation.
        append(buf, "" + RubySerializer.quote(code.getCode()));

        dedent();
        root.endLine(buf);
        append(buf, ")");
    }
}
