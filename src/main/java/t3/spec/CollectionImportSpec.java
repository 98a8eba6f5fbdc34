package t3.spec;

import java.util.Map;
import java.util.UUID;

import app.task.ui.TaskType;
import t3.utils.export.importunit.ImportTarget;

/**
 * A saved import from another collection.
 */
public class CollectionImportSpec extends Spec {

    private final ImportTarget target;

    public CollectionImportSpec(UUID uuid, String name, Map<String, Object> settings, ImportTarget target) {
        super(TaskType.COLLECTION_IMPORT, uuid, name, settings);
        this.target = target;
    }

    /** The database or collection the data goes into. */
    public ImportTarget getTarget() {
        return target;
    }

    @Override
    public CollectionImportSpec duplicate() {
        return new CollectionImportSpec(getUuid(), getName(), getSettings(), target);
    }
}
