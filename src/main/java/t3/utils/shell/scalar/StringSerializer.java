package t3.utils.shell.scalar;

import t3.utils.FormatOptions;
import t3.utils.serialization.writer.value.BaseValueSerializer;

/**
 * Writes a string value as a quoted, escaped Java string literal so the output compiles as source.
 */
class StringSerializer extends BaseValueSerializer {
	final LegacyDriverSerializer owner;

	StringSerializer(LegacyDriverSerializer owner) {
		this.owner = owner;
	}

	@Override
	public void serialize(Object value, StringBuilder buffer, FormatOptions options) {
		String string = (String)value;
		append(buffer, owner.quoteJava(string));
	}
}
