/*
 * Writes a DBRef or legacy DB pointer for Ruby as a plain document with $ref, $id and optional $db
 * keys, and hands that document back to the general value dispatch. Any other object is logged and
 * writes nothing.
 */
package t3.utils.codegen.ruby;

import com.mongodb.DBRef;

import org.bson.BsonDbPointer;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.FormatOptions;
import t3.utils.codegen.BaseValueSerializer;
import t3.utils.export.format.serializer.SerializerConfig;

class RubyDbRefSerializer extends BaseValueSerializer {
    final RubySerializer root;

    public RubyDbRefSerializer(RubySerializer root, SerializerConfig config) {
        super(root, config);
        this.root = root;
    }

    @Override
    public void write(Object obj, StringBuilder buf, FormatOptions opts) {
        String ns = null;
        String col = null;
        String db = null;
        Object oid = null;

        if (obj instanceof DBRef) {
            DBRef ref = (DBRef) obj;
            col = ref.getCollectionName();
            oid = ref.getId();
            db =  ref.getDatabaseName();
        } else if (obj instanceof BsonDbPointer) {
            BsonDbPointer ptr = (BsonDbPointer) obj;
            ns = ptr.getNamespace();
            // The namespace splits at its first dot, so "shop.orders.archive" gives database
            // "shop" and collection "orders.archive". A namespace with no dot is taken as the
            // collection alone.
            if (ns.contains(".")) {
                db = ns.substring(0,ns.indexOf('.'));
                col = ns.substring(ns.indexOf('.')+1);
            } else {
                col = ns;
            }
            oid = ptr.getId();
        } else {
            Logger.warn("Invalid DBRef serialization: " + obj);
            return;
        }

        // Document keeps insertion order, so the output lists $ref, then $id, then $db only when a
        // database was found.
        final Document doc = new Document();
        doc.append("$ref", col);
        doc.append("$id", oid);

        if (db != null) {
            doc.append("$db", db);
        }

        // The id inside is written by its own serializer, so an ObjectId id comes out as a
        // BSON::ObjectId.from_string call.
        writeValue(doc, buf, opts);
    }
}
