package t3.utils;

import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Error messages for the user from exceptions: the message of the innermost cause that has one,
 * since wrappers such as ExecutionException carry only the class name of their cause.
 */
public final class ErrorFactory
{
	private ErrorFactory()
	{
	}

	/**
	 * The message of the innermost cause that has one, else the class name of the exception.
	 */
	public static String messageOf(Throwable error)
	{
		return describe(error, Throwable::getMessage);
	}

	/**
	 * The text the given function gives for the innermost cause that yields a non-blank text,
	 * else the class name of the outermost exception.
	 */
	public static String describe(Throwable error, Function<Throwable, String> text)
	{
		if (error == null)
		{
			return "";
		}
		String found = null;
		for (Throwable t : ExceptionUtils.getThrowableList(error))
		{
			String candidate = text.apply(t);
			if (StringUtils.isNotBlank(candidate))
			{
				found = candidate;
			}
		}
		return found != null ? found : error.getClass().getSimpleName();
	}

	/**
	 * The prefix followed by the exception's message; a blank prefix gives the message alone.
	 */
	public static String describe(String prefix, Throwable error)
	{
		String message = messageOf(error);
		return StringUtils.isBlank(prefix) ? message : prefix + ": " + message;
	}

	/** Same as {@link #describe(String, Throwable)}. */
	public static String wrap(String prefix, Throwable error)
	{
		return describe(prefix, error);
	}

	/** Same as {@link #describe(String, Throwable)}. */
	public static String create(String prefix, Throwable error)
	{
		return describe(prefix, error);
	}
}
