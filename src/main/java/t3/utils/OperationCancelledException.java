package t3.utils;

/**
 * The user cancelled the operation.
 */
public class OperationCancelledException extends RuntimeException
{
	public OperationCancelledException()
	{
		super();
	}
}
