package t3.utils;

/**
 * The user cancelled the work; the task stops without an error.
 */
public class CancelledException extends RuntimeException
{
	public CancelledException()
	{
		super();
	}
}
