package t3.spec;

import java.util.Map;
import java.util.UUID;

import app.task.ui.TaskType;

/**
 * A saved reschema task; its settings are the reschema units and the target.
 */
public class ReschemaSpec extends Spec {

    public ReschemaSpec(UUID uuid, String name, Map<String, Object> settings) {
        super(TaskType.RESCHEMA, uuid, name, settings);
    }

    @Override
    public ReschemaSpec duplicate() {
        return new ReschemaSpec(getUuid(), getName(), getSettings());
    }
}
