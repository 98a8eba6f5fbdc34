package t3.spec;

import java.util.Map;
import java.util.UUID;

import app.task.ui.TaskType;
import t3.utils.export.importunit.ImportTarget;

/**
 * A saved JSON import task.
 */
public class JsonImportSpec extends Spec {

    private final ImportTarget target;

    public JsonImportSpec(UUID uuid, String name, Map<String, Object> settings, ImportTarget target) {
        super(TaskType.JSON_IMPORT, uuid, name, settings);
        this.target = target;
    }

    /** The database or collection the data goes into. */
    public ImportTarget getTarget() {
        return target;
    }

    @Override
    public JsonImportSpec duplicate() {
        return new JsonImportSpec(getUuid(), getName(), getSettings(), target);
    }
}
