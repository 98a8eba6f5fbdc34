package t3.utils.jobs.transfer.task;

import app.utils.docsview.TaskHandle;

/**
 * A transfer that has been started: the handle it runs under, which the progress entries of the
 * operations pane take so they can follow and cancel it, and which the copies started after it
 * are given so they can wait for it.
 */
public final class ImportTaskWrapper {

    private final TaskHandle result;

    public ImportTaskWrapper(TaskHandle result) {
        this.result = result;
    }

    /** The handle of the running transfer. */
    public TaskHandle getResult() {
        return result;
    }
}
