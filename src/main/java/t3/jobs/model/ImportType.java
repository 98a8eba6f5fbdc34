package t3.jobs.model;

import app.task.ui.TaskType;

/**
 * The kinds of import the import wizard offers. Each stands for the saved-task kind of the same
 * name, which holds its description and licence feature, so the wizard and the task list agree.
 */
public enum ImportType {
    JSON_IMPORT(TaskType.JSON_IMPORT),
    CSV_IMPORT(TaskType.CSV_IMPORT),
    SQL_IMPORT(TaskType.SQL_IMPORT),
    BSON_ARCHIVE_IMPORT(TaskType.BSON_ARCHIVE_IMPORT),
    BSON_FOLDER_IMPORT(TaskType.BSON_FOLDER_IMPORT),
    COLLECTION_IMPORT(TaskType.COLLECTION_IMPORT);

    private final TaskType taskType;

    ImportType(TaskType taskType) {
        this.taskType = taskType;
    }

    public TaskType getTaskType() {
        return taskType;
    }

    public String getDescription() {
        return taskType.getDescription();
    }
}
