package t3.spec;

import java.util.Map;
import java.util.UUID;

import app.task.ui.TaskType;
import t3.utils.export.importunit.ImportTarget;

/**
 * A saved CSV import task.
 */
public class CsvImportSpec extends Spec {

    private final ImportTarget target;

    public CsvImportSpec(UUID uuid, String name, Map<String, Object> settings, ImportTarget target) {
        super(TaskType.CSV_IMPORT, uuid, name, settings);
        this.target = target;
    }

    /** The database or collection the data goes into. */
    public ImportTarget getTarget() {
        return target;
    }

    /** Same as {@link #getTarget()}. */
    public ImportTarget getImportTarget() {
        return target;
    }

    @Override
    public CsvImportSpec duplicate() {
        return new CsvImportSpec(getUuid(), getName(), getSettings(), target);
    }
}
