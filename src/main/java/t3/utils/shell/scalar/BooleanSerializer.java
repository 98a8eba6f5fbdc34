/*
 * Writes a Boolean as the bare Java literal true or false, which needs no import because both are
 * language keywords.
 */
package t3.utils.shell.scalar;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class BooleanSerializer extends BaseValueSerializer {
	final MongoJavaCodeGenerator owner;

	BooleanSerializer(MongoJavaCodeGenerator owner) {
		this.owner = owner;
	}

	@Override
	public void write(Object value, StringBuilder buffer, FormatOptions options) {
		append(buffer, (Boolean)value ? "true" : "false");
	}
}
