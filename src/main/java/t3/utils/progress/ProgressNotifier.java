/*
 * Singleton that turns three progress marks into ProgressEvent values and hands each to one
 * registered listener, which QuickstartProgress.initialize installs.
 */
package t3.utils.progress;

public enum ProgressNotifier {
    INSTANCE;

    /**
     * One slot only: setListener replaces any earlier listener.
     */
    private ProgressListener listener;

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    private void mark(ProgressEvent progressEvent) {
        listener.receive(progressEvent);
    }

    public void markBulkUpdate() {
        mark(ProgressEvent.BULK_UPDATE);
    }

    public void markQueryCodeGenerated(){
        mark(ProgressEvent.QUERY_CODE_GENERATED);
    }

    public void markQuerySearchInExecuted(){
        mark(ProgressEvent.SEARCH_IN_EXECUTED);
    }
}
