package t3.tasks;

/**
 * A value of a task dialog's field, kept with the id of the task it belongs to.
 */
public class FieldValue {

    private final String taskId;

    public FieldValue(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }
}
