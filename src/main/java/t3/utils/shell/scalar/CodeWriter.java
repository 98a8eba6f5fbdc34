/*
 * Emits a JavaScript code value as "new Code(\"...\")". The code text goes through quote, so
 * quotes, backslashes, control characters and non-ASCII characters are escaped into a valid Java
 * string literal.
 */
package t3.utils.shell.scalar;

import org.bson.types.Code;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class CodeWriter extends BaseValueSerializer {

    final MongoJavaCodeGenerator generator;

    CodeWriter(MongoJavaCodeGenerator generator) {
        super();
        this.generator = generator;
    }

    @Override
    public void write(Object value, StringBuilder sb, FormatOptions options) {
        Code code = (Code) value;
        generator.addImport("org.bson.types.Code");
        append(sb, "new Code(" + generator.quote(code.getCode()) + ")");
    }
}
