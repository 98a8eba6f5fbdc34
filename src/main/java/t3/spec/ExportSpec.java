package t3.spec;

import java.util.Map;
import java.util.UUID;

import app.task.ui.TaskType;

/**
 * A saved export task; its settings are the export's sources, format and options.
 */
public class ExportSpec extends Spec {

    public ExportSpec(UUID uuid, String name, Map<String, Object> settings) {
        super(TaskType.EXPORT, uuid, name, settings);
    }

    @Override
    public ExportSpec duplicate() {
        return new ExportSpec(getUuid(), getName(), getSettings());
    }
}
