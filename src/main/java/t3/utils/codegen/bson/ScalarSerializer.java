package t3.utils.codegen.bson;

import org.bson.types.Symbol;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

/**
 * Writes the values C# has a literal for (strings, longs, booleans) and symbols, which the driver
 * builds from their name.
 */
class ScalarSerializer extends BaseValueSerializer
{
	enum Kind { STRING, LONG, BOOLEAN, SYMBOL }

	final BsonSerializer generator;
	private final Kind kind;

	ScalarSerializer(BsonSerializer generator, Kind kind)
	{
		this.generator = generator;
		this.kind = kind;
	}

	@Override
	public void write(Object value, StringBuilder buffer, FormatOptions options)
	{
		switch (kind)
		{
		case STRING:
			appendText(buffer, generator.quote((String) value));
			break;
		case LONG:
			// The suffix keeps the value a 64-bit integer, e.g. 5L.
			appendText(buffer, value + "L");
			break;
		case BOOLEAN:
			appendText(buffer, ((Boolean) value) ? "true" : "false");
			break;
		case SYMBOL:
			generator.addImport("MongoDB.Bson");
			appendText(buffer, "BsonSymbolTable.Lookup(" + generator.quote(((Symbol) value).getSymbol()) + ")");
			break;
		}
	}
}
