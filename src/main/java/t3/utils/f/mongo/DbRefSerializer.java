package t3.utils.f.mongo;

import com.mongodb.DBRef;

import org.bson.BsonDbPointer;
import org.pmw.tinylog.Logger;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.SerializerConfig;
import t3.utils.format.CompositeValueSerializer;

/**
 * Writes a DBRef, or a legacy DB pointer, as a DBRef of the collection, the id and, when known,
 * the database. The id goes back through the serializer of its own type.
 */
class DbRefSerializer extends CompositeValueSerializer
{
    final MongoSerializer owner;

    public DbRefSerializer(MongoSerializer owner, SerializerConfig options) {
        super(owner, options);
        this.owner = owner;
    }

    @Override
    public void write(Object item, StringBuilder buff, FormatOptions sink)
    {
        String ref, db = null;
        Object id;
        if(item instanceof DBRef) {
            DBRef value = (DBRef) item;
            ref = value.getCollectionName();
            id = value.getId();
            db = value.getDatabaseName();
        } else if(item instanceof BsonDbPointer) {
            BsonDbPointer value = (BsonDbPointer) item;
            String nameSpace = value.getNamespace();
            // The namespace splits at the first dot only: "shop.orders.v2" is collection
            // "orders.v2" in database "shop".
            if(nameSpace.contains(".")) {
                db = nameSpace.substring(0, nameSpace.indexOf('.'));
                ref = nameSpace.substring(nameSpace.indexOf('.') + 1);
            } else
                ref = nameSpace;
            id = value.getId();
        } else {
            Logger.warn("Invalid DBRef serialization: " + item);
            return;
        }
        owner.addImport("DBRef");
        append(buff, "new DBRef(" + owner.quote(ref) + ", ");
        writeValue(id, buff, sink);
        if(db != null)
            append(buff, ", " + owner.quote(db));
        append(buff, ")");
    }

}
