package t3.utils.tasks;

import t3.utils.progress.ProgressTask;

/**
 * Told when a background operation is added to the operations list, changes (progress, state) or
 * is removed from it.
 */
public interface TaskListener {

    void taskAdded(ProgressTask task);

    void taskChanged(ProgressTask task);

    void taskRemoved(ProgressTask task);
}
