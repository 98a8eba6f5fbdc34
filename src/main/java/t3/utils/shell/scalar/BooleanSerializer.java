package t3.utils.shell.scalar;

import t3.utils.FormatOptions;
import t3.utils.serialization.writer.value.BaseValueSerializer;

/**
 * Writes a Boolean as the Java literal true or false; a null value would fail the unboxing.
 */
class BooleanSerializer extends BaseValueSerializer {
	final LegacyDriverSerializer owner;

	BooleanSerializer(LegacyDriverSerializer owner) {
		this.owner = owner;
	}

	@Override
	public void serialize(Object value, StringBuilder buffer, FormatOptions options) {
		append(buffer, (Boolean)value ? "true" : "false");
	}
}
