package t3.utils.codegen.bson;

import java.util.Map;

import t3.utils.FormatOptions;
import t3.utils.codegen.BaseValueSerializer;
import t3.utils.export.format.serializer.SerializerConfig;

/**
 * Writes a document entry as the arguments of BsonDocument.Add: the quoted key, then the value.
 */
class EntrySerializer extends BaseValueSerializer
{
	final BsonSerializer generator;

	EntrySerializer(BsonSerializer generator, SerializerConfig sc)
	{
		super(generator, sc);
		this.generator = generator;
	}

	@Override
	public void write(Object value, StringBuilder buffer, FormatOptions options)
	{
		Map.Entry<?, ?> entry = (Map.Entry<?, ?>) value;
		appendText(buffer, generator.quote(String.valueOf(entry.getKey())) + ", ");
		writeValue(entry.getValue(), buffer, options);
	}
}
