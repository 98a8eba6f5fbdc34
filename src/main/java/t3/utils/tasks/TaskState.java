package t3.utils.tasks;

/**
 * Where a background task of the operations pane stands: waiting for its turn, running, or done
 * (finished, failed or cancelled). Only running tasks hold up leaving the application.
 */
public enum TaskState {
    WAITING,
    RUNNING,
    DONE
}
