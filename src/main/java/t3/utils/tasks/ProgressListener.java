package t3.utils.tasks;

import t3.utils.progress.ProgressTask;

/**
 * Told when an operation of the operations list starts, changes or finishes, and when the
 * finished ones are cleared from the list.
 */
public interface ProgressListener {

    void onTaskStarted(ProgressTask task);

    void onTaskChanged(ProgressTask task);

    void onTaskFinished(ProgressTask task);

    void onTasksCleared();
}
