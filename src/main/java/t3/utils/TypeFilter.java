package t3.utils;

import java.util.List;

/**
 * Same as {@link ListUtils#filterByType(List, Class)}, for the lineage graph.
 */
public final class TypeFilter
{
	private TypeFilter()
	{
	}

	public static <T> List<T> ofType(List<?> items, Class<T> type)
	{
		return ListUtils.filterByType(items, type);
	}
}
