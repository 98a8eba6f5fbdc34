package t3.utils.shell.scalar;

import t3.utils.FormatOptions;
import t3.utils.serialization.writer.value.BaseValueSerializer;

/**
 * Every MaxKey is alike, so the output is always a no-argument constructor call.
 */
class MaxKeySerializer extends BaseValueSerializer {
	final LegacyDriverSerializer owner;

	MaxKeySerializer(LegacyDriverSerializer owner) {
		this.owner = owner;
	}

	@Override
	public void serialize(Object value, StringBuilder buffer, FormatOptions options) {
	    owner.importClass("org.bson.types.MaxKey");
	    append(buffer, "new MaxKey()");
	}
}
