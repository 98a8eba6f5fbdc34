package t3.utils.shell.scalar;

import org.bson.types.Decimal128;

import t3.utils.FormatOptions;
import t3.utils.serialization.writer.value.BaseValueSerializer;

/**
 * Emits a Decimal128.parse call on the decimal's string form, so the value is rebuilt exactly
 * rather than through a double.
 */
class Decimal128Serializer extends BaseValueSerializer {
	final LegacyDriverSerializer owner;

	Decimal128Serializer(LegacyDriverSerializer owner) {
		this.owner = owner;
	}

	@Override
	public void serialize(Object value, StringBuilder buffer, FormatOptions options) {
	    Decimal128 decimal = (Decimal128)value;
	    owner.importClass("org.bson.types.Decimal128");
	    append(buffer, "Decimal128.parse(" + owner.quoteJava(decimal.toString()) + ")");
	}
}
