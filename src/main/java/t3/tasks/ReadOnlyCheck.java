package t3.tasks;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.sharing.ConflictResolution;
import app.sharing.IconDescribed;
import app.sharing.ItemMetadata;
import app.sharing.ItemType;
import app.task.ui.TaskType;
import t3.items.Item;
import t3.utils.swt.tabs.SessionContext;

/**
 * A saved task, or a folder of saved tasks: its name, its type, the folder it sits in and its
 * definition, the state of the tab it was saved from (a map) that the tab is rebuilt from. It is the
 * shareable content of a task resource and an entry of the task store, so My Resources, the tasks
 * tab and the load dialogs all list the same item.
 */
public class ReadOnlyCheck extends ConflictResolution implements Item {

    private static final ObjectMapper JSON = new ObjectMapper();

    private String name;
    private TaskType taskType;
    /** The type key as stored, kept when it names no known type so the entry is written back as read. */
    private String typeKey;
    private UUID parentId;
    private Map<String, Object> definition;
    /** When the task is to run (see the task dialog); null when it has no schedule. */
    private Map<String, Object> schedule;
    private Instant modifiedTime;

    public ReadOnlyCheck(String name, TaskType taskType, Map<String, Object> definition) {
        this.name = name;
        this.taskType = taskType;
        this.typeKey = taskType == null ? null : taskType.getType();
        this.definition = definition;
        this.modifiedTime = Instant.now();
        setUuid(UUID.randomUUID());
    }

    /** A folder of tasks. */
    public static ReadOnlyCheck folder(String name) {
        return new ReadOnlyCheck(name, TaskType.FOLDER, null);
    }

    /**
     * The factory of ItemType.TASK: the shared content is the task's stored form as JSON; the ids
     * come from the item's metadata. Content that cannot be read gives a task that failed to load.
     */
    public static ConflictResolution createResource(String content, ItemMetadata metadata) {
        Map map;
        try {
            map = content == null ? Map.of() : JSON.readValue(content, Map.class);
        } catch (JsonProcessingException e) {
            Logger.warn(e, "Cannot read shared task");
            map = Map.of();
        }
        final ReadOnlyCheck task = fromMap(map);
        if (metadata != null) {
            if (metadata.getResourceId() != null) {
                task.setUuid(UUID.fromString(metadata.getResourceId()));
            }
            if (metadata.getParentId() != null) {
                task.parentId = UUID.fromString(metadata.getParentId());
            }
        }
        return task;
    }

    /**
     * Reads a task back from the map toMap wrote. A type key that names no known type makes a task
     * that failed to load; it keeps its stored form.
     */
    public static ReadOnlyCheck fromMap(Map map) {
        final String key = (String) map.get("type");
        final TaskType type = TaskType.fromType(key);
        final Object definition = map.get("definition");
        final ReadOnlyCheck task = new ReadOnlyCheck((String) map.get("name"),
                type == null ? TaskType.FAILED_TO_LOAD : type,
                definition instanceof Map ? new LinkedHashMap<>((Map<String, Object>) definition) : null);
        task.typeKey = key;
        task.schedule = map.get("schedule") instanceof Map ? new LinkedHashMap<>((Map<String, Object>) map.get("schedule")) : null;
        final Object id = map.get("id");
        if (id != null) {
            task.setUuid(UUID.fromString(id.toString()));
        }
        final Object parent = map.get("parentId");
        task.parentId = parent == null ? null : UUID.fromString(parent.toString());
        final Object time = map.get("modified");
        task.modifiedTime = time instanceof Number ? Instant.ofEpochMilli(((Number) time).longValue()) : null;
        return task;
    }

    /** The stored form; the type is kept by its key, times as epoch milliseconds. */
    public Map<String, Object> toMap() {
        final Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", getUuidString());
        map.put("parentId", parentId == null ? null : parentId.toString());
        map.put("name", name);
        map.put("type", typeKey);
        map.put("modified", modifiedTime == null ? null : modifiedTime.toEpochMilli());
        map.put("definition", definition);
        map.put("schedule", schedule);
        return map;
    }

    /** A task whose type is unknown or whose definition is missing cannot be opened. */
    public boolean isInvalid() {
        if (isContainer()) {
            return false;
        }
        return taskType == TaskType.FAILED_TO_LOAD || definition == null;
    }

    /** Whether the licence in use lacks the feature the task's type needs; asks nobody. */
    public boolean isUnsupported() {
        return !isContainer() && taskType != null && !taskType.canBeUsedWithCurrentLicense(true);
    }

    /**
     * Checks, right before the task is opened, that it can be: a valid task whose type the licence
     * allows (the licence check may tell the user why not).
     */
    public boolean prepareLoad() {
        if (isContainer() || isInvalid()) {
            return false;
        }
        return taskType.canBeUsedWithCurrentLicense(false);
    }

    public TaskType getTaskType() {
        return taskType;
    }

    public Map<String, Object> getDefinition() {
        return definition;
    }

    public void setDefinition(Map<String, Object> definition) {
        this.definition = definition;
    }

    public Map<String, Object> getSchedule() {
        return schedule;
    }

    public void setSchedule(Map<String, Object> schedule) {
        this.schedule = schedule;
    }

    /**
     * The schedule in words ("every 2 Hours from 2025-06-01 to 2025-06-30", "once at
     * 2025-06-01 10:30"), or null when the task has none or it is switched off. Nothing runs a
     * task by its schedule yet; it is kept and shown.
     */
    public String describeSchedule() {
        if (schedule == null || !Boolean.TRUE.equals(schedule.get("enabled"))) {
            return null;
        }
        return Boolean.TRUE.equals(schedule.get("repeat"))
                ? "every " + schedule.get("every") + " " + schedule.get("unit") + " from " + schedule.get("from") + " to " + schedule.get("to")
                : "once at " + String.valueOf(schedule.get("start")).replace('T', ' ');
    }

    public UUID getParentId() {
        return parentId;
    }

    public void setParentId(UUID parentId) {
        this.parentId = parentId;
    }

    @Override
    public String getId() {
        return getUuidString();
    }

    @Override
    public String getKey() {
        return "task:" + getUuidString();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public ItemType getType() {
        return ItemType.TASK;
    }

    /** The task's own type tells its icon and description. */
    @Override
    public IconDescribed getTypeDescriptor() {
        return taskType;
    }

    /** The stored form as JSON, which is what sharing sends and createResource reads. */
    @Override
    public String getText() {
        try {
            return JSON.writeValueAsString(toMap());
        } catch (JsonProcessingException e) {
            throw new IllegalStateException("Task " + name + " cannot be written", e);
        }
    }

    @Override
    public boolean isOpen() {
        return isContainer();
    }

    @Override
    public boolean isContainer() {
        return taskType == TaskType.FOLDER;
    }

    @Override
    public boolean hasTasks() {
        return !isContainer() && !isInvalid();
    }

    /** Shows the task in the tasks tab of the window's tabs. */
    @Override
    public void show(SessionContext tabs) {
        final t3.tasks.gui.TasksTab tasksTab = AppWindow.getInstance().openTasksTab(tabs.newClientHandle());
        if (tasksTab != null) {
            tasksTab.showTask(this);
        }
    }

    @Override
    public Instant getModifiedTime() {
        return modifiedTime;
    }

    @Override
    public void setModifiedTime(Instant lastUpdate) {
        this.modifiedTime = lastUpdate;
    }

    @Override
    public ConflictResolution createBlank() {
        final ReadOnlyCheck copy = new ReadOnlyCheck(name, taskType,
                definition == null ? null : new LinkedHashMap<>(definition));
        copy.setUuid(null);
        copy.typeKey = typeKey;
        copy.parentId = parentId;
        copy.schedule = schedule == null ? null : new LinkedHashMap<>(schedule);
        copy.modifiedTime = modifiedTime;
        return copy;
    }

    @Override
    public String toString() {
        return name;
    }
}
