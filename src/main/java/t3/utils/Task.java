package t3.utils;

/**
 * A unit of work that may throw any exception; property stores run it as one step under their
 * own lock.
 */
@FunctionalInterface
public interface Task
{
	void run() throws Throwable;
}
