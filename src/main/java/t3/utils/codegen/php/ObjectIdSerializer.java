/*
 * Writes an ObjectId as new ObjectID('...') using its 24-character hex form, so the PHP side
 * rebuilds the same id, and adds the ObjectID class to the owner's imports.
 */
package t3.utils.codegen.php;

import org.bson.types.ObjectId;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class ObjectIdSerializer extends BaseValueSerializer {
    final PhpSerializer owner;

    ObjectIdSerializer(PhpSerializer owner) {
        this.owner = owner;
    }

    @Override
    public void write(Object value, StringBuilder ln, FormatOptions ctx) {
        ObjectId objectId = (ObjectId) value;
        owner.addImport("MongoDB\\BSON\\ObjectID");
        appendText(ln, "new ObjectID(" + PhpSerializer.quoteString(objectId.toHexString()) + ")");
    }
}
