/*
 * Emits new MaxKey() for any value, ignoring its contents, and registers the org.bson.types.MaxKey
 * import with the owner.
 */
package t3.utils.shell.scalar;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class MaxKeySerializer extends BaseValueSerializer {
	final MongoJavaCodeGenerator owner;

	MaxKeySerializer(MongoJavaCodeGenerator owner) {
		this.owner = owner;
	}

	@Override
	public void write(Object value, StringBuilder buffer, FormatOptions options) {
	    owner.addImport("org.bson.types.MaxKey");
	    append(buffer, "new MaxKey()");
	}
}
