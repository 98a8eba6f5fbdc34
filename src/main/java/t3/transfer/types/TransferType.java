package t3.transfer.types;

import app.task.ui.TaskType;

/**
 * The import, export and migration kinds the main window opens. Each stands for the saved-task
 * kind of the same name, which holds its description and its read-only rules, so the two lists
 * cannot disagree.
 */
public enum TransferType {
    EXPORT(TaskType.EXPORT),
    JSON_IMPORT(TaskType.JSON_IMPORT),
    CSV_IMPORT(TaskType.CSV_IMPORT),
    COLLECTION_IMPORT(TaskType.COLLECTION_IMPORT),
    SQL_IMPORT(TaskType.SQL_IMPORT),
    MIGRATION_FROM_SQL(TaskType.MIGRATION_FROM_SQL),
    MIGRATION_TO_SQL(TaskType.MIGRATION_TO_SQL),
    BSON_ARCHIVE_IMPORT(TaskType.BSON_ARCHIVE_IMPORT),
    BSON_FOLDER_IMPORT(TaskType.BSON_FOLDER_IMPORT),
    DCS(TaskType.DCS),
    RESCHEMA(TaskType.RESCHEMA),
    DATA_MASKING(TaskType.DATA_MASKING);

    private final TaskType taskType;

    TransferType(TaskType taskType) {
        this.taskType = taskType;
    }

    /** The saved-task kind of the same name. */
    public TaskType getTaskType() {
        return taskType;
    }

    public String getDescription() {
        return taskType.getDescription();
    }

    /** Whether the kind may run on a read-only target: true unless it only imports data. */
    public boolean ignoreReadOnly() {
        return taskType.ignoreReadOnly();
    }

    public boolean ignoreIdFieldProjectedOut() {
        return taskType.ignoreIdFieldProjectedOut();
    }
}
