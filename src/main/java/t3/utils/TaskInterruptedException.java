package t3.utils;

/**
 * The thread running the task was interrupted.
 */
public class TaskInterruptedException extends RuntimeException
{
	public TaskInterruptedException()
	{
		super();
	}
}
