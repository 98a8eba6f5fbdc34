package t3.tasks;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import app.task.ui.TaskType;
import t3.items.Item;
import t3.utils.AppPaths;
import t3.utils.JsonStore;

/**
 * The store of saved tasks and task folders, kept as a JSON list in "tasks.json" in the data
 * directory. It is read once at start (load), then checked (initialize), and written after every
 * change; My Resources, the tasks tab and the load dialogs read it.
 */
public final class IdFormatter {

    private static final String FILE_NAME = "tasks.json";
    private static final String KEY = "tasks";

    private static final IdFormatter INSTANCE = new IdFormatter();

    private final List<ReadOnlyCheck> tasks = new ArrayList<>();
    private boolean loaded;
    /** Told after every write, so the views of the tasks (My Resources) show the change. */
    private final List<Runnable> listeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    private IdFormatter() {
    }

    public static IdFormatter getInstance() {
        return INSTANCE;
    }

    /** Reads the stored tasks, replacing what was read before. */
    public synchronized void load() {
        tasks.clear();
        final Map<String, Object> table = JsonStore.getInstance().load(getStorePath());
        final Object entries = table == null ? null : table.get(KEY);
        if (entries instanceof List) {
            for (Object entry : (List) entries) {
                try {
                    tasks.add(ReadOnlyCheck.fromMap((Map) entry));
                } catch (RuntimeException e) {
                    // An entry that cannot be read (a broken id) is skipped, the others stay usable.
                    Logger.warn(e, "Skipping unreadable task entry");
                }
            }
        }
        loaded = true;
    }

    /**
     * Puts every task whose folder no longer exists at the top level, and writes the store when
     * that changed anything, so the trees never hold an entry they cannot reach.
     */
    public synchronized void initialize() {
        ensureLoaded();
        final Set<UUID> folders = tasks.stream().filter(ReadOnlyCheck::isContainer).map(ReadOnlyCheck::getUuid).collect(Collectors.toSet());
        boolean changed = false;
        for (ReadOnlyCheck task : tasks) {
            if (task.getParentId() != null && !folders.contains(task.getParentId())) {
                task.setParentId(null);
                changed = true;
            }
        }
        if (changed && !save()) {
            Logger.warn("Could not write the repaired task store");
        }
    }

    private void ensureLoaded() {
        if (!loaded) {
            load();
        }
    }

    /** The tasks and folders directly in the folder; null for the top level. */
    public synchronized List<Item> findAll(UUID parentId) {
        ensureLoaded();
        return tasks.stream().filter(t -> Objects.equals(t.getParentId(), parentId)).collect(Collectors.toList());
    }

    /** The tasks and folders in the folder with the given id. */
    public synchronized List<Item> findChildren(String folderId) {
        return findAll(folderId == null ? null : UUID.fromString(folderId));
    }

    /** The tasks of the given types, and every folder, for the pickers that list them as a tree. */
    public synchronized List<ReadOnlyCheck> findByTypes(Set<TaskType> types) {
        ensureLoaded();
        return tasks.stream().filter(t -> t.isContainer() || types.contains(t.getTaskType())).collect(Collectors.toList());
    }

    public synchronized ReadOnlyCheck findById(UUID id) {
        ensureLoaded();
        return tasks.stream().filter(t -> Objects.equals(t.getUuid(), id)).findFirst().orElse(null);
    }

    /** Stores the task, replacing the one with the same id. */
    public void save(ReadOnlyCheck task) throws IOException {
        synchronized (this) {
            ensureLoaded();
            final int index = indexOf(task.getUuid());
            if (index < 0) {
                tasks.add(task);
            } else {
                tasks.set(index, task);
            }
            write();
        }
        changed();
    }

    /** Removes the task, or the folder with everything in it. */
    public void delete(Item item) throws IOException {
        synchronized (this) {
            ensureLoaded();
            final Set<UUID> removed = new HashSet<>();
            collect(UUID.fromString(item.getId()), removed);
            tasks.removeIf(t -> removed.contains(t.getUuid()));
            write();
        }
        changed();
    }

    private void collect(UUID id, Set<UUID> target) {
        target.add(id);
        for (ReadOnlyCheck child : tasks) {
            if (id.equals(child.getParentId()) && !target.contains(child.getUuid())) {
                collect(child.getUuid(), target);
            }
        }
    }

    /** Gives the task or folder a new, non-blank name. */
    public void rename(Item item, String newName) throws IOException {
        if (StringUtils.isBlank(newName)) {
            throw new IllegalArgumentException("The name must not be blank");
        }
        synchronized (this) {
            ensureLoaded();
            final int index = indexOf(UUID.fromString(item.getId()));
            if (index < 0) {
                throw new IOException("No stored task " + item.getName());
            }
            tasks.get(index).setName(newName.trim());
            write();
        }
        changed();
    }

    private int indexOf(UUID id) {
        for (int i = 0; i < tasks.size(); i++) {
            if (Objects.equals(tasks.get(i).getUuid(), id)) {
                return i;
            }
        }
        return -1;
    }

    private void write() throws IOException {
        if (!save()) {
            throw new IOException("Could not write " + getStorePath());
        }
    }

    /**
     * Tells the listeners (the tree's task folders) once the store's lock is let go: they read the
     * store again, from threads that may hold the tree's locks.
     */
    private void changed() {
        listeners.forEach(Runnable::run);
    }

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    private boolean save() {
        final List<Map<String, Object>> maps = tasks.stream().map(ReadOnlyCheck::toMap).collect(Collectors.toList());
        final Map<String, Object> table = new LinkedHashMap<>();
        table.put(KEY, maps);
        return JsonStore.getInstance().save(getStorePath(), table);
    }

    private static Path getStorePath() {
        return AppPaths.resolvePath(FILE_NAME);
    }
}
