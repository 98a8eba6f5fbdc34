/*
 * Value serializer that keeps the generator as parent and hands nested values to the given
 * SerializerConfig, so containers can write each element with whatever serializer that config
 * picks.
 */
package t3.utils.codegen;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.SerializerConfig;

abstract public class BaseValueSerializer extends t3.utils.export.format.serializer.BaseValueSerializer
{
	private SerializerConfig serializer;
	final AbstractMongoSerializer parent;

	public BaseValueSerializer(AbstractMongoSerializer generator, SerializerConfig sc)
	{
		this.parent = generator;
		this.serializer = sc;
	}


	protected void writeValue(Object value, StringBuilder buffer, FormatOptions options)
	{
		serializer.write(value, buffer, options);
	}
}
