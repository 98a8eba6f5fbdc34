/*
 * Writes a Java string as a PHP string literal; quoteString chooses single or double quotes and
 * escapes the text to match.
 */
package t3.utils.codegen.php;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class StringSerializer extends BaseValueSerializer {
    final PhpSerializer owner;

    StringSerializer(PhpSerializer owner) {
        this.owner = owner;
    }

    @Override
    public void write(Object value, StringBuilder ln, FormatOptions ctx) {
        appendText(ln, PhpSerializer.quoteString((String) value));
    }
}
