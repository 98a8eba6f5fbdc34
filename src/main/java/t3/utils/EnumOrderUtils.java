package t3.utils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Comparators that order values by their position in a given list, for "prefer this, then that"
 * rankings.
 */
public final class EnumOrderUtils
{
	private EnumOrderUtils()
	{
	}

	/**
	 * Orders values by their position in order; values not in it come after all listed ones.
	 */
	@SafeVarargs
	public static <T> Comparator<T> orderOf(T... order)
	{
		List<T> positions = Arrays.asList(order);
		return Comparator.comparingInt(value -> {
			int index = positions.indexOf(value);
			return index < 0 ? positions.size() : index;
		});
	}
}
