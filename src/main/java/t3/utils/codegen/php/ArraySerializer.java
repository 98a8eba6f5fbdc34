package t3.utils.codegen.php;

import app.utils.uuid.bson.WrapperFactory;
import t3.utils.FormatOptions;
import t3.utils.codegen.CollectionSerializer;
import t3.utils.export.format.serializer.SerializerConfig;

/**
 * Writes a list, or a document, as a PHP array literal: one item per line one level deeper, and
 * an empty container stays "[]". A document's items are its entries ('key' => value), so it
 * becomes an associative array; sort specifications are written the same way.
 */
class ArraySerializer extends CollectionSerializer {
    final PhpSerializer owner;

    ArraySerializer(PhpSerializer owner, SerializerConfig cfg, WrapperFactory adapter) {
        super(owner, cfg, adapter);
        this.owner = owner;
    }

    @Override
    public void write(Object value, StringBuilder ln, FormatOptions ctx) {
        writeLines(value, ln, ctx, "[", "]");
    }
}
