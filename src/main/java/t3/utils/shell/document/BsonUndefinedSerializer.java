/*
 * Emits the constant expression new BsonUndefined() for any value, ignoring its contents, and
 * registers the matching import with the owner.
 */
package t3.utils.shell.document;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class BsonUndefinedSerializer extends BaseValueSerializer {
	final MongoShellSerializer owner;

	BsonUndefinedSerializer(MongoShellSerializer owner) {
		this.owner = owner;
	}

	@Override
	public void serialize(Object value, StringBuilder buffer, FormatOptions options) {
	    owner.importClass("org.bson.BsonUndefined");
	    append(buffer, "new BsonUndefined()");
	}
}
