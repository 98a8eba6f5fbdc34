package t3.spec;

import java.util.Map;
import java.util.UUID;

import app.task.ui.TaskType;
import t3.utils.export.importunit.ImportTarget;

/**
 * A saved import of a mongodump archive.
 */
public class BsonArchiveImportSpec extends Spec {

    private final ImportTarget target;

    public BsonArchiveImportSpec(UUID uuid, String name, Map<String, Object> settings, ImportTarget target) {
        super(TaskType.BSON_ARCHIVE_IMPORT, uuid, name, settings);
        this.target = target;
    }

    /** The database or collection the data goes into. */
    public ImportTarget getTarget() {
        return target;
    }

    @Override
    public BsonArchiveImportSpec duplicate() {
        return new BsonArchiveImportSpec(getUuid(), getName(), getSettings(), target);
    }
}
