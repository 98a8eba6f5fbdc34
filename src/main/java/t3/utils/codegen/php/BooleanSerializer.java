package t3.utils.codegen.php;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class BooleanSerializer extends BaseValueSerializer {
    final PhpSerializer owner;

    BooleanSerializer(PhpSerializer owner) {
        this.owner = owner;
    }

    @Override
    public void write(Object value, StringBuilder ln, FormatOptions ctx) {
        appendText(ln, ((Boolean) value) ? "true" : "false");
    }
}
