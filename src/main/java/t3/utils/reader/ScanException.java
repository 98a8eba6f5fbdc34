/*
 * Unchecked exception that the reader hands to its listener without wrapping.
 */
package t3.utils.reader;

public class ScanException extends RuntimeException
{
	public ScanException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
