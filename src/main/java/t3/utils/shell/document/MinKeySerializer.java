/*
 * Emits new MinKey() for any value, ignoring its contents, and registers the org.bson.types.MinKey
 * import with the owner.
 */
package t3.utils.shell.document;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class MinKeySerializer extends BaseValueSerializer {
	final MongoShellSerializer owner;

	MinKeySerializer(MongoShellSerializer owner) {
		this.owner = owner;
	}

	@Override
	public void serialize(Object value, StringBuilder buffer, FormatOptions options) {
		owner.importClass("org.bson.types.MinKey");
	    append(buffer, "new MinKey()");
	}
}
