package t3.utils.codegen;

import app.utils.uuid.bson.SizedIterable;
import app.utils.uuid.bson.WrapperFactory;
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
}
