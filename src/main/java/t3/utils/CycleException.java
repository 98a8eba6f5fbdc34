package t3.utils;

/**
 * The items depend on each other in a cycle, so they cannot be put in order.
 */
public class CycleException extends Exception
{
	public CycleException(String message)
	{
		super(message);
	}
}
