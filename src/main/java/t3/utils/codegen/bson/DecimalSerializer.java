/*
 * Writes a Decimal128 as "new BsonDecimal128(Decimal128.Parse(...))", passing the value through
 * its quoted string form so the generated code rebuilds it by parsing.
 */
package t3.utils.codegen.bson;

import org.bson.types.Decimal128;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class DecimalSerializer extends BaseValueSerializer
{
	final BsonSerializer generator;
	
	DecimalSerializer(BsonSerializer generator)
	{
		super();
		this.generator = generator;
	}

	@Override
	public void write(Object value, StringBuilder buffer, FormatOptions options)
	{
		Decimal128 decimal = (Decimal128)value;
		generator.addImport("MongoDB.Bson");
		appendText(buffer, "new BsonDecimal128(Decimal128.Parse(" + generator.quote(decimal.toString()) + "))");
	}
}
