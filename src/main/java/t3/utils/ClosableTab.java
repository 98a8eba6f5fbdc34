package t3.utils;

/**
 * A tab that may have to ask before it closes.
 */
public interface ClosableTab
{
	/**
	 * Asks about unsaved changes and records the answer in the request.
	 */
	void prepareClose(CloseRequest request);
}
