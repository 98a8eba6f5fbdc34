/*
 * Writes a Long as its decimal digits plus an L suffix, so 42 becomes 42L and the generated
 * literal is typed long.
 */
package t3.utils.shell.document;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class LongSerializer extends BaseValueSerializer {
	final MongoShellSerializer owner;

	LongSerializer(MongoShellSerializer owner) {
		this.owner = owner;
	}

	@Override
	public void serialize(Object value, StringBuilder buffer, FormatOptions options) {
		String str = ((Long)value).toString();
		append(buffer, str + "L");
	}
}
