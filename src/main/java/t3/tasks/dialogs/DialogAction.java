package t3.tasks.dialogs;

import app.task.ui.TaskType;
import t3.transfer.types.TransferType;

/**
 * What the new-task dialog can start: an export, one of the imports, or an IntelliShell script
 * task. Each stands for the saved-task kind of the same name, which gives its text.
 */
public enum DialogAction {
    EXPORT(TaskType.EXPORT),
    JSON_IMPORT(TaskType.JSON_IMPORT),
    CSV_IMPORT(TaskType.CSV_IMPORT),
    SQL_IMPORT(TaskType.SQL_IMPORT),
    COLLECTION_IMPORT(TaskType.COLLECTION_IMPORT),
    BSON_ARCHIVE_IMPORT(TaskType.BSON_ARCHIVE_IMPORT),
    BSON_FOLDER_IMPORT(TaskType.BSON_FOLDER_IMPORT),
    INTELLISHELL_SCRIPT(TaskType.INTELLISHELL_SCRIPT);

    private final TaskType taskType;

    DialogAction(TaskType taskType) {
        this.taskType = taskType;
    }

    public String getDescription() {
        return taskType.getDescription();
    }

    /** The transfer the main window runs for this action; IntelliShell scripts have none. */
    public TransferType getTransferType() {
        return this == INTELLISHELL_SCRIPT ? null : TransferType.valueOf(name());
    }
}
