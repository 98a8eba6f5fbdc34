/*
 * Writes an ObjectId as new ObjectId("...") with its 24-character hex form quoted through the
 * owner's Java escaping, and registers the ObjectId import.
 */
package t3.utils.shell.document;

import org.bson.types.ObjectId;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class ObjectIdSerializer extends BaseValueSerializer {
	final MongoShellSerializer owner;

	ObjectIdSerializer(MongoShellSerializer owner) {
		this.owner = owner;
	}

	@Override
	public void serialize(Object value, StringBuilder buffer, FormatOptions options) {
		ObjectId oid = (ObjectId)value;
	    owner.importClass("org.bson.types.ObjectId");
	    append(buffer, "new ObjectId(" + owner.quoteJava(oid.toHexString()) + ")");
	}
}
