package t3.utils.shell.scalar;

import t3.utils.FormatOptions;
import t3.utils.serialization.writer.value.BaseValueSerializer;

/**
 * Writes an Integer as a plain decimal literal, which Java reads as an int.
 */
class IntegerSerializer extends BaseValueSerializer {
	final LegacyDriverSerializer owner;

	IntegerSerializer(LegacyDriverSerializer owner) {
		this.owner = owner;
	}

	@Override
	public void serialize(Object value, StringBuilder buffer, FormatOptions options) {
		String str = ((Integer)value).toString();
		append(buffer, str);
	}
}
