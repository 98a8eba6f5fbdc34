/*
 * Argument-free outcomes of a DocumentRetrieverBase run: success, interruption or error.
 */
package t3.utils.scanner;

public interface RetrieverCallback
{
	void onSuccess();
	void onInterrupted();
	void onError();
}
