package t3.utils;

/**
 * A collation specification that cannot be turned into a collation: an unknown option or a value
 * of the wrong type.
 */
public class CollationException extends Exception
{
	public CollationException(String message)
	{
		super(message);
	}

	public CollationException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
