package t3.spec;

import java.util.Map;
import java.util.UUID;

import app.task.ui.TaskType;
import t3.utils.export.importunit.ImportTarget;

/**
 * A saved import of SQL tables into MongoDB.
 */
public class SqlImportSpec extends Spec {

    private final ImportTarget target;

    public SqlImportSpec(UUID uuid, String name, Map<String, Object> settings, ImportTarget target) {
        super(TaskType.SQL_IMPORT, uuid, name, settings);
        this.target = target;
    }

    /** The database or collection the data goes into. */
    public ImportTarget getTarget() {
        return target;
    }

    @Override
    public SqlImportSpec duplicate() {
        return new SqlImportSpec(getUuid(), getName(), getSettings(), target);
    }
}
