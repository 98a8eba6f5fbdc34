/*
 * Immutable result passed through a task's future: the batch's document count, the action count
 * the store reported and the summed payload length.
 */
package capture.executor;

public class TaskResult {

    private final long documentCount;
    private final long actionCount;
    private final long byteCount;

    public TaskResult(long documentCount, long actionCount, long byteCount) {
        this.documentCount = documentCount;
        this.actionCount = actionCount;
        this.byteCount = byteCount;
    }

    public long getDocumentCount() {
        return documentCount;
    }

    public long getActionCount() {
        return actionCount;
    }

    public long getByteCount() {
        return byteCount;
    }
}
