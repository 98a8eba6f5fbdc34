/*
 * Writes a database reference, given as either a DBRef or a BsonDbPointer, as a plain document
 * with $ref, $id and optional $db keys. That document is then rendered through writeValue like any
 * other document. Any other value type logs a warning and writes nothing.
 */
package t3.utils.codegen.php;

import com.mongodb.DBRef;

import org.bson.BsonDbPointer;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.FormatOptions;
import t3.utils.codegen.BaseValueSerializer;
import t3.utils.export.format.serializer.SerializerConfig;

class DBRefSerializer extends BaseValueSerializer {
    final PhpSerializer owner;

    public DBRefSerializer(PhpSerializer owner, SerializerConfig cfg) {
        super(owner, cfg);
        this.owner = owner;
    }

    @Override
    public void write(Object value, StringBuilder ln, FormatOptions ctx) {
        String databaseName = null;
        String collectionName = null;
        Object id = null;

        if (value instanceof DBRef) {
            DBRef dbRef = (DBRef) value;
            collectionName = dbRef.getCollectionName();
            id = dbRef.getId();
            databaseName = dbRef.getDatabaseName();

        } else if (value instanceof BsonDbPointer) {
            BsonDbPointer dbRef = (BsonDbPointer) value;
            String ns = dbRef.getNamespace();
            // The namespace is split at the first dot, so "shop.orders.archive" gives database
            // "shop" and collection "orders.archive". A namespace with no dot is taken as a
            // collection alone, and $db is then left out.
            if (ns.contains(".")) {
                databaseName = ns.substring(0, ns.indexOf('.'));
                collectionName = ns.substring(ns.indexOf('.') + 1);
            } else {
                collectionName = ns;
            }
            id = dbRef.getId();

        } else {
            Logger.warn("Invalid DBRef serialization: " + value);
            return;
        }

        // The reference is written as a plain document with $ref, $id and, when known, $db in that order.
        Document doc = new Document();
        doc.append("$ref", collectionName);
        doc.append("$id", id);
        if (databaseName != null) {
            doc.append("$db", databaseName);
        }
        writeValue(doc, ln, ctx);

    }
}
