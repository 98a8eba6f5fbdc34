/*
 * Writes an ObjectId as an ObjectID constructor call on its quoted hexadecimal string, registering
 * the ObjectID import first. The hex form holds all 12 bytes of the id as 24 characters, so the
 * value is rebuilt exactly.
 */
package t3.utils.f.mongo;

import org.bson.types.ObjectId;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class ObjectIdSerializer extends BaseValueSerializer {

    final MongoSerializer owner;

    ObjectIdSerializer(MongoSerializer owner) {
        this.owner = owner;
    }

    /**
     * @see BaseValueSerializer#write(Object, StringBuilder, FormatOptions)
     */
    @Override
    public void write(Object item, StringBuilder buff, FormatOptions sink)
    {
        ObjectId value = (ObjectId) item;
        owner.addImport("ObjectID");
        append(buff, "new ObjectID(" + owner.quote(value.toHexString()) + ")");
    }

}
