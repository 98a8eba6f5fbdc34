/*
 * Returns the first present Optional in argument order, or an empty one when none is present or
 * none are passed.
 */
package t3.utils;

import java.util.Optional;

public final class OptionalUtils
{
	private OptionalUtils()
	{
	}

	@SafeVarargs
	public static <T> Optional<T> firstPresent(Optional<T>... optionals)
	{
		for (Optional<T> optional : optionals)
		{
			if (optional.isPresent())
			{
				return optional.map(o -> o);
			}
		}
		return Optional.empty();
	}
}
