package t3.utils;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The items of a list that are of a type, as that type.
 */
public final class ListUtils
{
	private ListUtils()
	{
	}

	public static <T> List<T> filterByType(List<?> items, Class<T> type)
	{
		return items.stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
	}
}
