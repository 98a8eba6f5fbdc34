package t3.utils.codegen;

import app.utils.uuid.bson.SizedIterable;
import app.utils.uuid.bson.WrapperFactory;
import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.SerializerConfig;

public abstract class CollectionSerializer extends BaseValueSerializer
{
	private WrapperFactory containerAdapter;
	final AbstractMongoSerializer parent;

	public CollectionSerializer(AbstractMongoSerializer parent, SerializerConfig serializer, WrapperFactory containerAdapter)
	{
		super(parent, serializer);
		this.parent = parent;
		// Rejecting a null adapter here means adaptContainer never dereferences a null one.
		if (containerAdapter == null)
		{
			throw new RuntimeException("no container adapter exists for " + this.getClass());
		}
		this.containerAdapter = containerAdapter;
	}

	/**
	 * Wraps value so callers can read its size and iterate its elements.
	 */
	protected SizedIterable adaptContainer(Object value)
	{
		return containerAdapter.create(value);
	}

	/**
	 * Writes the container between the brackets given, one element per line one level deeper
	 * and separated by commas, the closing bracket on a line of its own; an empty container stays
	 * on one line, e.g. "[]".
	 */
	protected void writeLines(Object value, StringBuilder buffer, FormatOptions options, String open, String close)
	{
		SizedIterable items = adaptContainer(value);
		appendText(buffer, open);
		if (items.getSize() > 0)
		{
			indent();
			int i = 0;
			for (Object item : items)
			{
				parent.endLine(buffer);
				writeValue(item, buffer, options);
				if (++i < items.getSize())
				{
					appendText(buffer, ",");
				}
			}
			outdent();
			parent.endLine(buffer);
		}
		appendText(buffer, close);
	}
}
