package t3.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Converters for stored state by type name. A subclass registers a supplier per type; each
 * look-up creates a new converter, so converters may keep state while they work.
 */
public abstract class BaseTypeRegistry
{
	private final Class<?> targetType;
	private final Map<Object, Supplier<ObjectConverter>> suppliers = new HashMap<>();

	protected BaseTypeRegistry(Class<?> targetType)
	{
		this.targetType = targetType;
		registerTypes(suppliers);
	}

	protected abstract void registerTypes(Map registry);

	/** The type whose state the converters handle. */
	public Class<?> getTargetType()
	{
		return targetType;
	}

	/**
	 * A new converter for the type name, or null when none is registered.
	 */
	public ObjectConverter createConverter(Object type)
	{
		Supplier<ObjectConverter> supplier = suppliers.get(type);
		return supplier == null ? null : supplier.get();
	}

	public Map<Object, Supplier<ObjectConverter>> getTypes()
	{
		return Collections.unmodifiableMap(suppliers);
	}
}
