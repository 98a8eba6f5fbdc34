/*
 * Writes a Decimal128 as Decimal128.parse with its string form quoted, so the digits travel as
 * text rather than through a double, and registers the Decimal128 import.
 */
package t3.utils.shell.scalar;

import org.bson.types.Decimal128;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class Decimal128Serializer extends BaseValueSerializer {
	final MongoJavaCodeGenerator owner;

	Decimal128Serializer(MongoJavaCodeGenerator owner) {
		this.owner = owner;
	}

	@Override
	public void write(Object value, StringBuilder buffer, FormatOptions options) {
	    Decimal128 decimal = (Decimal128)value;
	    owner.addImport("org.bson.types.Decimal128");
	    append(buffer, "Decimal128.parse(" + owner.quote(decimal.toString()) + ")");
	}
}
