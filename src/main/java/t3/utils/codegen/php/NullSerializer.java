package t3.utils.codegen.php;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

/**
 * Writes BSON null, and a missing value, as PHP null.
 */
class NullSerializer extends BaseValueSerializer {
    final PhpSerializer owner;

    NullSerializer(PhpSerializer owner) {
        this.owner = owner;
    }

    @Override
    public void write(Object value, StringBuilder ln, FormatOptions ctx) {
        appendText(ln, "null");
    }
}
