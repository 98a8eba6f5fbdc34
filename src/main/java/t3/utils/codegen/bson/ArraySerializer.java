/*
 * Writes an array as a "new BsonArray()" expression with one ".Add(...)" call per element on its
 * own line, two indent steps deeper. An empty array stays "new BsonArray()" and pushes no indent,
 * so the pops match.
 */
package t3.utils.codegen.bson;

import t3.utils.FormatOptions;
import t3.utils.codegen.CollectionSerializer;
import app.utils.uuid.bson.SizedIterable;
import app.utils.uuid.bson.WrapperFactory;
import t3.utils.export.format.serializer.SerializerConfig;

class ArraySerializer extends CollectionSerializer
{
	final BsonSerializer generator;

	public ArraySerializer(BsonSerializer generator, SerializerConfig sc, WrapperFactory adapter)
	{
		super(generator, sc, adapter);
		this.generator = generator;
	}

	@Override
	public void write(Object value, StringBuilder buffer, FormatOptions options)
	{
		SizedIterable array = adaptContainer(value);
	
		generator.addImport("MongoDB.Bson");
		if (array.getSize() > 0)
		{
			indent();
		}
		appendText(buffer, "new BsonArray()");
		if (array.getSize() > 0)
		{
			indent();
		}
		for (Object element : array)
		{
			generator.endLine(buffer);
			appendText(buffer, ".Add(");
			int firstLine = generator.getLineCount();
			writeValue(element, buffer, options);
			// An element that spanned lines gets its closing parenthesis on a new line rather than
			// after its last line.
			if (generator.getLineCount() > firstLine)
			{
				generator.endLine(buffer);
			}
			appendText(buffer, ")");
		}
		if (array.getSize() > 0)
		{
			outdent();
			outdent();
		}
	}
}
