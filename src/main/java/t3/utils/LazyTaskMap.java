package t3.utils;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * A map that creates the value of a key the first time the key is read, e.g. a progress row for
 * each collection a tool reports. Values are kept in the backing map.
 */
public class LazyTaskMap<V> extends AbstractMap<String, V>
{
	private final Map<String, V> values;
	private final Function<String, V> factory;

	public LazyTaskMap(Function<String, V> factory)
	{
		this(new HashMap<>(), factory);
	}

	/**
	 * @param values the values known in advance; created values are added to it
	 */
	public LazyTaskMap(Map<String, V> values, Function<String, V> factory)
	{
		this.values = values;
		this.factory = factory;
	}

	@Override
	@SuppressWarnings("unchecked")
	public synchronized V get(Object key)
	{
		return values.computeIfAbsent((String) key, factory);
	}

	@Override
	public synchronized V put(String key, V value)
	{
		return values.put(key, value);
	}

	@Override
	public Set<Entry<String, V>> entrySet()
	{
		return values.entrySet();
	}
}
