package t3.utils;

/**
 * The thread running the operation was interrupted.
 */
public class OperationInterruptedException extends RuntimeException
{
	public OperationInterruptedException()
	{
		super();
	}
}
