package t3.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

/**
 * Orders items so that each comes after the items it depends on, e.g. SQL tables after the
 * tables their foreign keys reference.
 */
public final class GraphOrder
{
	private GraphOrder()
	{
	}

	/**
	 * Items keep their given order where dependencies allow. A dependency that no item provides
	 * and that is not in available is outside the graph and does not hold an item back.
	 *
	 * @param dependencies the keys an item needs
	 * @param provides the keys an item makes available
	 * @param available keys available before any item
	 * @throws CycleException when items need each other in a cycle
	 */
	public static <T, K> List<T> order(Collection<T> items, Function<T, ? extends Collection<K>> dependencies,
			Function<T, ? extends Collection<K>> provides, Set<K> available) throws CycleException
	{
		Set<K> provided = new HashSet<>();
		for (T item : items)
		{
			provided.addAll(provides.apply(item));
		}
		Set<K> done = new HashSet<>(available);
		Set<T> remaining = new LinkedHashSet<>(items);
		List<T> ordered = new ArrayList<>(items.size());
		while (!remaining.isEmpty())
		{
			T ready = null;
			for (T item : remaining)
			{
				boolean satisfied = true;
				for (K key : dependencies.apply(item))
				{
					// An item that provides a key it also needs (a self reference) is not held back.
					if (provided.contains(key) && !done.contains(key) && !provides.apply(item).contains(key))
					{
						satisfied = false;
						break;
					}
				}
				if (satisfied)
				{
					ready = item;
					break;
				}
			}
			if (ready == null)
			{
				throw new CycleException("Dependency cycle among " + remaining);
			}
			remaining.remove(ready);
			ordered.add(ready);
			done.addAll(provides.apply(ready));
		}
		return ordered;
	}
}
