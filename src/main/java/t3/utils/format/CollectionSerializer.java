package t3.utils.format;

import app.utils.uuid.bson.SizedIterable;
import app.utils.uuid.bson.WrapperFactory;
import t3.utils.export.format.serializer.SerializerConfig;

/**
 * Base of the serializers of containers (lists, documents): {@link #create} gives the container
 * as a sized sequence of its elements, each written with {@link #writeValue}.
 */
public abstract class CollectionSerializer extends CompositeValueSerializer
{
	private final WrapperFactory containerAdapter;

	/**
	 * @throws IllegalArgumentException when there is no adapter, which means the container type is
	 * not known to the factory registry
	 */
	protected CollectionSerializer(AbstractMongoSerializer owner, SerializerConfig config, WrapperFactory containerAdapter)
	{
		super(owner, config);
		if (containerAdapter == null)
		{
			throw new IllegalArgumentException("No container adapter exists for " + getClass().getName());
		}
		this.containerAdapter = containerAdapter;
	}

	/** The container as a sequence that knows its size. */
	protected SizedIterable create(Object container)
	{
		return containerAdapter.create(container);
	}
}
