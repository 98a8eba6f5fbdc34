package t3.utils;

/**
 * Told when its tab is about to close.
 */
public interface CloseRequestHandler
{
	void handleEvent(CloseRequest request);
}
