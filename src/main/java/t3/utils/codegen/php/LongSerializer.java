/*
 * Writes a long as its plain decimal text from toString, such as -42, with no suffix, import or
 * wrapper object.
 */
package t3.utils.codegen.php;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class LongSerializer extends BaseValueSerializer {
    final PhpSerializer owner;

    LongSerializer(PhpSerializer owner) {
        this.owner = owner;
    }

    @Override
    public void write(Object value, StringBuilder ln, FormatOptions ctx) {
        Long numberValue = (Long) value;
        appendText(ln, numberValue.toString());
    }
}
