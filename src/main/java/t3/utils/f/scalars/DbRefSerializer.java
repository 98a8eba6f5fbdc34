/*
 * Writes a database reference as a Java expression that builds a Document with chained append
 * calls for "$db", "$ref" and "$id". DBRef and BsonDbPointer are both reduced to an optional
 * database name, a collection name and an id. The id goes back through writeValue, so any
 * registered type can appear there.
 */
package t3.utils.f.scalars;

import com.mongodb.DBRef;

import org.bson.BsonDbPointer;
import org.pmw.tinylog.Logger;

import t3.utils.FormatOptions;
import t3.utils.codegen.BaseValueSerializer;
import t3.utils.export.format.serializer.SerializerConfig;

class DbRefSerializer extends BaseValueSerializer
{
    final JavaBsonFormatter owner;

    /**
     * @param options serializer configuration
     */
    public DbRefSerializer(JavaBsonFormatter owner, SerializerConfig options) {
        super(owner, options);
        this.owner = owner;
    }

    /**
     * @see BaseValueSerializer#write(Object, StringBuilder, FormatOptions)
     */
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
            // The namespace is split at its first dot only, so "shop.orders.archive" gives db
            // "shop" and ref "orders.archive". A namespace without a dot leaves db null, and the
            // "$db" line is then skipped.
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

        owner.addImport("org.bson.Document");
        // The outer indent and the inner one below each have a matching outdent, so the indent
        // level is the same after this call as before it. The inner level places each append line
        // under "new Document()".
        indent();

        append(buff, "new Document()");
        indent();
        if(db != null) {
            owner.endLine(buff);
            append(buff, ".append(\"$db\", " + owner.quote(db) + ")");
        }
        owner.endLine(buff);
        append(buff, ".append(\"$ref\", " + owner.quote(ref) + ")");
        owner.endLine(buff);
        append(buff, ".append(\"$id\", ");
        writeValue(id, buff, sink);
        append(buff, ")");
        outdent();

        // This closes the outer indent, so the two calls stay balanced.
        outdent();
    }

}
