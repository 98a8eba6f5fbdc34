/*
 * Holds the counts of one capture run, or the error that ended it; a result built from an error
 * always carries zero counts.
 */
package app.capture;

public class CaptureResult {
    private final long submittedCount;
    private final long processedCount;
    private final long errorCount;
    private Throwable error;


    public CaptureResult(long submittedCount, long processedCount, long errorCount) {
        this.submittedCount = submittedCount;
        this.processedCount = processedCount;
        this.errorCount = errorCount;
    }

    public CaptureResult(Throwable error) {
        this.error = error;

        this.submittedCount = 0;
        this.processedCount = 0;
        this.errorCount = 0;
    }

    public boolean hasError() {
        return this.error != null;
    }

    public Throwable getError() {
        return this.error;
    }

    public long getSubmittedCount() {
        return submittedCount;
    }

    public long getProcessedCount() {
        return processedCount;
    }

    public long getErrorCount() {
        return errorCount;
    }

    /**
     * Sums the counts field by field into a new result, which has no error even if this one had
     * one. For example, (10,9,1).plus(5,5,0) gives (15,14,1).
     */
    public CaptureResult plus(long submittedCount, long processedCount, long errorCount) {
        return new CaptureResult(this.submittedCount + submittedCount,
                this.processedCount + processedCount,
                this.errorCount + errorCount);
    }
}
