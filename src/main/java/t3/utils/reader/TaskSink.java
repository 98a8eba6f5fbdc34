/*
 * Outcome callbacks for a reader run; the String onError wraps its message in an Exception, and
 * onStatus does nothing unless overridden.
 */
package t3.utils.reader;

import t3.utils.CurrentOpsQuery;

public interface TaskSink
{
	void onSuccess(CurrentOpsQuery progress);
	void onInterrupted(CurrentOpsQuery progress);
	default void onError(CurrentOpsQuery progress, String message) {
		onError(progress, new Exception(message));
	}
	void onError(CurrentOpsQuery progress, Throwable exception);
	default void onStatus(String message, int timeMsecs) {}
}
