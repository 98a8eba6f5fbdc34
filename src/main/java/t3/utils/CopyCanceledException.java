package t3.utils;

/**
 * The user cancelled copying.
 */
public class CopyCanceledException extends Exception
{
	public CopyCanceledException(String message)
	{
		super(message);
	}
}
