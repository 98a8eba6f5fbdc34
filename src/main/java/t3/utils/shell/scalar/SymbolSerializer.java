/*
 * Writes a Symbol as new Symbol(...) wrapping its text quoted by the owner, and registers the
 * org.bson.types.Symbol import so the emitted constructor resolves.
 */
package t3.utils.shell.scalar;

import org.bson.types.Symbol;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class SymbolSerializer extends BaseValueSerializer {
	final MongoJavaCodeGenerator owner;

	SymbolSerializer(MongoJavaCodeGenerator owner) {
		this.owner = owner;
	}

	@Override
	public void write(Object value, StringBuilder buffer, FormatOptions options) {
		Symbol symbol = (Symbol)value;
		owner.addImport("org.bson.types.Symbol");
	    append(buffer, "new Symbol(" + owner.quote(symbol.toString()) + ")");
	}
}
