package t3.utils.jobs.transfer.sink;

/**
 * Hears how a transfer ends (completed, aborted, failed) and its messages; the progress pane and
 * the wrappers that drop temporary collections or start follow-up copies listen this way.
 */
public interface ImportSinkTask {

    void onCompleted(DocumentValue documentValue);

    void onAborted(DocumentValue documentValue);

    void onFailed(DocumentValue documentValue, Throwable error);

    /** A failure known only by its message is reported as an exception carrying it. */
    default void onFailed(DocumentValue documentValue, String error) {
        onFailed(documentValue, new Exception(error));
    }

    void onMessage(String message);

    /**
     * The progress pane polls the running task for its counters (TaskMonitor), so listeners that
     * only report the outcome need not follow progress; forwarding listeners override this.
     */
    default void onProgress(long progress, long total) {
        // progress is read from the task itself
    }
}
