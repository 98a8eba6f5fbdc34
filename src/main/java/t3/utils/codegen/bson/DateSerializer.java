package t3.utils.codegen.bson;

import java.util.Date;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;

/**
 * Writes a date as a BsonDateTime of its UTC text, parsed back as a universal time.
 */
class DateSerializer extends BaseValueSerializer
{
	final BsonSerializer generator;

	DateSerializer(BsonSerializer generator)
	{
		this.generator = generator;
	}

	@Override
	public void write(Object value, StringBuilder buffer, FormatOptions options)
	{
		String text;
		// SimpleDateFormat is not thread-safe; the shared format is used by one writer at a time.
		synchronized (BsonSerializer.dateFormat)
		{
			text = BsonSerializer.dateFormat.format((Date) value);
		}
		generator.addImport("MongoDB.Bson");
		generator.addImport("System");
		appendText(buffer, "new BsonDateTime(DateTime.Parse(" + generator.quote(text) + ").ToUniversalTime())");
	}
}
