/*
 * Writes an Integer as its plain decimal text, adding no import; any other type throws
 * ClassCastException at the cast.
 */
package t3.utils.codegen.bson;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

class IntegerSerializer extends BaseValueSerializer
{
	final BsonSerializer generator;

	IntegerSerializer(BsonSerializer generator)
	{
		super();
		this.generator = generator;
	}

	@Override
	public void write(Object value, StringBuilder buffer, FormatOptions options)
	{
		appendText(buffer, ((Integer)value).toString());
	}
}
