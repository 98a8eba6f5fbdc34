/*
 * Writes a database reference as a new BasicDBObject() expression with chained $db, $ref and $id
 * appends. A DBRef supplies the three parts directly, while a BsonDbPointer namespace is split
 * into database and collection. The id is written through writeValue, so it uses whichever
 * serializer its type has.
 */
package t3.utils.shell.scalar;

import com.mongodb.DBRef;

import org.bson.BsonDbPointer;
import org.pmw.tinylog.Logger;

import t3.utils.FormatOptions;
import t3.utils.codegen.BaseValueSerializer;
import t3.utils.export.format.serializer.SerializerConfig;

class DbRefSerializer extends BaseValueSerializer {
	final MongoJavaCodeGenerator owner;

	public DbRefSerializer(MongoJavaCodeGenerator owner, SerializerConfig serializer) {
		super(owner, serializer);
		this.owner = owner;
	}

	@Override
	public void write(Object value, StringBuilder buffer, FormatOptions options) {
		String ref;
		Object id;
		String database = null;

		if(value instanceof DBRef) {
			DBRef dbref = (DBRef)value;
			ref = dbref.getCollectionName();
			id = dbref.getId();
			database = dbref.getDatabaseName();
		} else if(value instanceof BsonDbPointer) {
			BsonDbPointer dbref = (BsonDbPointer)value;
			String ns = dbref.getNamespace();
			// The namespace is "database.collection"; without a dot it names only the collection
			if(ns.contains(".")) {
				// Only the first dot splits the namespace: shop.orders gives database shop and ref
				// orders, and a.b.c gives a and b.c.
				database = ns.substring(0, ns.indexOf('.'));
				ref = ns.substring(ns.indexOf('.') + 1);
			} else {
				ref = ns;
			}
			id = dbref.getId();
		} else {
			Logger.warn("Invalid DBRef serialization: " + value);
			return;
		}
		owner.addImport("com.mongodb.BasicDBObject");
	    // Two indent levels frame the chain and are released by the outdents at the end.
	    indent();
	    append(buffer, "new BasicDBObject()");
	    indent();
	    // The $db line appears only when a database is known, so a DBRef without one, or a pointer
	    // namespace with no dot, yields just $ref and $id.
	    if(database != null) {
	    	owner.endLine(buffer);
	    	append(buffer, ".append(\"$db\", " + owner.quote(database) + ")");
	    }
    	owner.endLine(buffer);
    	append(buffer, ".append(\"$ref\", " + owner.quote(ref) + ")");
    	owner.endLine(buffer);
    	append(buffer, ".append(\"$id\", ");
    	writeValue(id, buffer, options);
    	append(buffer, ")");
    	outdent();
	    outdent();
	}
}
