/*
 * Writes a Code value as a "new BsonJavaScript(...)" expression around the script text quoted by
 * the generator, adding the MongoDB.Bson import.
 */
package t3.utils.codegen.bson;

import org.bson.types.Code;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class CodeSerializer extends BaseValueSerializer
{
	final BsonSerializer generator;
	
	CodeSerializer(BsonSerializer generator)
	{
		super();
		this.generator = generator;
	}

	@Override
	public void write(Object value, StringBuilder buffer, FormatOptions options)
	{
		Code c = (Code)value;
		generator.addImport("MongoDB.Bson");
		appendText(buffer, "new BsonJavaScript(" + generator.quote(c.getCode()) + ")");
	}
}
