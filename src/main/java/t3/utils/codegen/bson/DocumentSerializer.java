package t3.utils.codegen.bson;

import app.utils.uuid.bson.SizedIterable;
import app.utils.uuid.bson.WrapperFactory;
import t3.utils.FormatOptions;
import t3.utils.codegen.CollectionSerializer;
import t3.utils.export.format.serializer.SerializerConfig;

/**
 * Writes a document as "new BsonDocument()" with one .Add(key, value) call per entry on its own
 * line; an empty document stays on one line.
 */
class DocumentSerializer extends CollectionSerializer
{
	final BsonSerializer generator;

	DocumentSerializer(BsonSerializer generator, SerializerConfig sc, WrapperFactory adapter)
	{
		super(generator, sc, adapter);
		this.generator = generator;
	}

	@Override
	public void write(Object value, StringBuilder buffer, FormatOptions options)
	{
		SizedIterable entries = adaptContainer(value);
		generator.addImport("MongoDB.Bson");
		appendText(buffer, "new BsonDocument()");
		if (entries.getSize() > 0)
		{
			indent();
		}
		for (Object entry : entries)
		{
			generator.endLine(buffer);
			appendText(buffer, ".Add(");
			// If the value spans several lines, the closing parenthesis goes on a new line.
			int firstLine = generator.getLineCount();
			writeValue(entry, buffer, options);
			if (generator.getLineCount() > firstLine)
			{
				generator.endLine(buffer);
			}
			appendText(buffer, ")");
		}
		if (entries.getSize() > 0)
		{
			outdent();
		}
	}
}
