package t3.utils;

/**
 * The task was cancelled before it finished.
 */
public class TaskCancelledException extends RuntimeException
{
	public TaskCancelledException()
	{
		super();
	}
}
