package t3.utils;

import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * A property of an object edited by a form control: its value type, label, and how to read and
 * write it on the object.
 */
public class PropertyDefinition<V>
{
	private final Class<V> valueType;
	private final BiConsumer<Object, V> setter;
	private final Function<Object, V> getter;
	private final String label;

	public PropertyDefinition(Class<V> valueType, BiConsumer<Object, V> setter, Function<Object, V> getter, String label)
	{
		this.valueType = valueType;
		this.setter = setter;
		this.getter = getter;
		this.label = label;
	}

	public Class<V> getValueType()
	{
		return valueType;
	}

	public String getLabel()
	{
		return label;
	}

	public V getValue(Object target)
	{
		return getter.apply(target);
	}

	public void setValue(Object target, V value)
	{
		setter.accept(target, value);
	}
}
