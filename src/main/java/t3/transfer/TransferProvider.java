package t3.transfer;

import app.task.ui.TaskType;
import t3.tasks.ReadOnlyCheck;

/**
 * A saved transfer task (an export, an import, a migration...) chosen to be opened instead of
 * starting a new one: the task's entry of the task store, whose definition its tab reads.
 */
public class TransferProvider {

    private final ReadOnlyCheck task;

    public TransferProvider(ReadOnlyCheck task) {
        this.task = task;
    }

    /** The saved task. */
    public ReadOnlyCheck getTask() {
        return task;
    }

    /** The task's kind, which decides the tab it opens in. */
    public TaskType getTaskType() {
        return task.getTaskType();
    }

    public String getName() {
        return task.getName();
    }
}
