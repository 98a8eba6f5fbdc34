/*
 * Writes a DBRef or a legacy DB pointer as a Python DBRef(collection, id[, database]) call. Both
 * kinds are first reduced to a collection, an id and an optional database. Any other object is
 * logged and nothing is written. The id goes through the general value dispatch. Line counts taken
 * from the root serializer decide whether the arguments stay on one line or break around an id
 * that spans several lines.
 */
package t3.utils.codegen.python;

import com.mongodb.DBRef;

import org.bson.BsonDbPointer;
import org.pmw.tinylog.Logger;

import t3.utils.FormatOptions;
import t3.utils.codegen.BaseValueSerializer;
import t3.utils.export.format.serializer.SerializerConfig;

class PythonDbRefSerializer extends BaseValueSerializer {
    final PythonSerializer root;

    public PythonDbRefSerializer(PythonSerializer root, SerializerConfig config) {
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
            db = ref.getDatabaseName();
        } else if (obj instanceof BsonDbPointer) {
            BsonDbPointer ptr = (BsonDbPointer) obj;
            ns = ptr.getNamespace();
            // A namespace splits at its first dot, so "shop.orders.archive" gives database "shop"
            // and collection "orders.archive". A namespace with no dot is all collection, and the
            // database stays null.
            if (ns.contains(".")) {
                db = ns.substring(0, ns.indexOf('.'));
                col = ns.substring(ns.indexOf('.') + 1);
            } else {
                col = ns;
            }
            oid = ptr.getId();
        } else {
            Logger.warn("Invalid DBRef serialization: " + obj);
            return;
        }

        root.addImport("bson.dbref.DBRef");
        append(buf, "DBRef(");
        indent();
        append(buf, root.quote(col) + ", ");

        // A non-empty container id starts on a new line, and the count taken here lets later steps
        // tell whether the id spread over several lines.
        final int initialLine = root.getLineCount();
        if (root.isNonEmptyContainer(oid)) root.endLine(buf);

        writeValue(oid, buf, opts);

        if (db != null) {
            append(buf, ", ");
            // When the id wrapped, the database argument starts on its own line to match.
            if (root.getLineCount() > initialLine) root.endLine(buf);

            append(buf, root.quote(db));
        }

        dedent();
        // The closing parenthesis gets its own line only if the call grew past one line.
        if (root.getLineCount() > initialLine) root.endLine(buf);
        append(buf, ")");
    }
}
