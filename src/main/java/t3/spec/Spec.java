package t3.spec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import app.task.ui.TaskType;

/**
 * A saved task (an export, an import, a migration, a comparison...) as it is opened in a tab:
 * its id, which keeps one tab per task, its name, its kind and the settings the task's tab
 * reads. The tab works on a {@link #duplicate()}, so the saved task changes only when it is
 * stored on purpose.
 */
public abstract class Spec {

    private final TaskType type;
    private final UUID uuid;
    private final String name;
    private final Map<String, Object> settings;

    protected Spec(TaskType type, UUID uuid, String name, Map<String, Object> settings) {
        this.type = type;
        this.uuid = uuid;
        this.name = name;
        this.settings = new LinkedHashMap<>(settings);
    }

    public TaskType getType() {
        return type;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    /** The task's own settings, by key, as its tab reads and writes them. */
    public Map<String, Object> getSettings() {
        return settings;
    }

    /** A copy with the same id, name and settings, which can be changed without touching this one. */
    public abstract Spec duplicate();
}
