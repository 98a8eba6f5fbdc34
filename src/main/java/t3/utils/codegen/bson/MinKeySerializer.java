/*
 * Writes any value given as the constant "BsonMinKey.Value", ignoring its contents, and adds the
 * MongoDB.Bson import the constant needs.
 */
package t3.utils.codegen.bson;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class MinKeySerializer extends BaseValueSerializer
{
	final BsonSerializer generator;
	
	MinKeySerializer(BsonSerializer generator)
	{
		super();
		this.generator = generator;
	}

	@Override
	public void write(Object value, StringBuilder buffer, FormatOptions options)
	{
		generator.addImport("MongoDB.Bson");
		appendText(buffer, "BsonMinKey.Value");
	}
}
