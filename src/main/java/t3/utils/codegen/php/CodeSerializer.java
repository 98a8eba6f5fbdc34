package t3.utils.codegen.php;

import org.bson.types.Code;

import t3.utils.FormatOptions;
import t3.utils.uuid.writer.value.BaseValueSerializer;

class CodeSerializer extends BaseValueSerializer {
    final PhpSerializer owner;

    CodeSerializer(PhpSerializer owner) {
        this.owner = owner;
    }

    @Override
    public void writeValue(Object value, StringBuilder ln, FormatOptions ctx) {
        Code code = (Code) value;

        owner.addImport("MongoDB\\BSON\\Javascript");
        // The outer indent is raised and lowered around the call so the nested lines are indented
        // relative to the value.
        indentIn();

        appendText(ln, "new Javascript(");
        indentIn();
            owner.writeIndent(ln);
            appendText(ln, PhpSerializer.quoteString(code.getCode()));
        indentOut();
        owner.writeIndent(ln);
        appendText(ln, ")");
        indentOut();
    }
}
