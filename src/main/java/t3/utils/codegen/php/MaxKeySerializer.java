package t3.utils.codegen.php;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class MaxKeySerializer extends BaseValueSerializer {
    final PhpSerializer owner;

    MaxKeySerializer(PhpSerializer owner) {
        this.owner = owner;
    }

    @Override
    public void write(Object value, StringBuilder ln, FormatOptions ctx) {
        owner.addImport("MongoDB\\BSON\\MaxKey");
        appendText(ln, "new MaxKey()");
    }
}
