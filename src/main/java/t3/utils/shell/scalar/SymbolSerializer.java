package t3.utils.shell.scalar;

import org.bson.types.Symbol;

import t3.utils.FormatOptions;
import t3.utils.serialization.writer.value.BaseValueSerializer;

/**
 * Emits a Symbol constructor with the symbol's string form quoted as a Java literal.
 */
class SymbolSerializer extends BaseValueSerializer {
	final LegacyDriverSerializer owner;

	SymbolSerializer(LegacyDriverSerializer owner) {
		this.owner = owner;
	}

	@Override
	public void serialize(Object value, StringBuilder buffer, FormatOptions options) {
		Symbol symbol = (Symbol)value;
		owner.importClass("org.bson.types.Symbol");
	    append(buffer, "new Symbol(" + owner.quoteJava(symbol.toString()) + ")");
	}
}
