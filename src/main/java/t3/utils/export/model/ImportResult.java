package t3.utils.export.model;

import t3.jobs.model.ImportType;

/**
 * What the import wizard was closed with: the kind of import to start.
 */
public class ImportResult {

    private final ImportType taskType;

    public ImportResult(ImportType taskType) {
        this.taskType = taskType;
    }

    public ImportType getTaskType() {
        return taskType;
    }
}
