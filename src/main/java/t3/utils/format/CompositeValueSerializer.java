package t3.utils.format;

import t3.utils.FormatOptions;
import t3.utils.export.format.serializer.BaseValueSerializer;
import t3.utils.export.format.serializer.SerializerConfig;

/**
 * Base of the value serializers whose output holds other values (a DBRef's id, a code scope).
 * The nested values go back through the serializer configuration; indentation is the owner's, so
 * the owner's line breaks follow it.
 */
public abstract class CompositeValueSerializer extends BaseValueSerializer
{
	private final AbstractMongoSerializer owner;
	private final SerializerConfig config;

	/**
	 * @param owner the serializer of the program being written
	 * @param config where nested values are dispatched; when it is not itself a registry, they go
	 * to the owner
	 */
	protected CompositeValueSerializer(AbstractMongoSerializer owner, SerializerConfig config)
	{
		this.owner = owner;
		this.config = config;
	}

	/** Writes a nested value with the serializer registered for its type. */
	protected void writeValue(Object value, StringBuilder buffer, FormatOptions options)
	{
		AbstractMongoSerializer registry = config instanceof AbstractMongoSerializer ? (AbstractMongoSerializer) config : owner;
		registry.write(value, buffer, options);
	}

	protected void increaseIndent()
	{
		owner.increaseIndent();
	}

	protected void decreaseIndent()
	{
		owner.decreaseIndent();
	}

	protected AbstractMongoSerializer getOwner()
	{
		return owner;
	}

	protected SerializerConfig getConfig()
	{
		return config;
	}
}
