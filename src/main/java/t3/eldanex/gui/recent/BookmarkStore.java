package t3.eldanex.gui.recent;

import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import t3.utils.JsonStore;

/**
 * The local saved queries of one kind (folders, SQL queries, scripts...), kept as a JSON list in
 * the kind's settings file. ResourceRegistry reads and writes each kind through its store; items
 * placed under a connection's shared folder are not kept here.
 * <p>
 * A kind supplies the file and turns the stored maps back into its items (loadBookmarks); the store
 * reads the file once, on first use, and writes the whole list after every change.
 */
public abstract class BookmarkStore {

    private static final String KEY = "bookmarks";

    private List<Bookmark> bookmarks;

    /** The settings file of this kind. */
    protected abstract Path getSettingsPath();

    /** Reads the items of this kind, usually from readRawEntries(). */
    protected abstract BookmarkLoadResult loadBookmarks();

    /** The entries of the settings file as stored maps; null when there is no file or no list. */
    protected List readRawEntries() {
        final Map table = JsonStore.getInstance().load(getSettingsPath());
        if (table == null) {
            return null;
        }
        final Object entries = table.get(KEY);
        return entries instanceof List ? new ArrayList<>((List) entries) : null;
    }

    /** Sorted by name ignoring case, as the trees list them; unnamed items come last. */
    protected <T extends Bookmark> List<T> sortBookmarks(List<T> entries) {
        final List<T> sorted = new ArrayList<>(entries);
        sorted.sort(Comparator.comparing(Bookmark::getName, Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER)));
        return sorted;
    }

    private synchronized List<Bookmark> items() {
        if (bookmarks == null) {
            final BookmarkLoadResult result = loadBookmarks();
            bookmarks = new ArrayList<>(result.getBookmarks());
            // Mended entries are written back at once, so the next start reads them as they are now.
            if (result.isMigrated()) {
                save();
            }
        }
        return bookmarks;
    }

    /** A snapshot of the stored items. */
    public synchronized List<Bookmark> getBookmarks() {
        return Collections.unmodifiableList(new ArrayList<>(items()));
    }

    /**
     * Stores the item, replacing the one with the same id. A new item gets an id and, if it has
     * none, the current time. Returns false for null or when the file could not be written.
     */
    public synchronized boolean persist(Bookmark item) {
        if (item == null) {
            return false;
        }
        if (item.getUuid() == null) {
            item.setUuid(UUID.randomUUID());
        }
        if (item.getTimestamp() == null) {
            item.setTimestamp(Instant.now());
        }
        final List<Bookmark> list = items();
        final int index = indexOf(list, item.getUuid());
        if (index < 0) {
            list.add(item);
        } else {
            list.set(index, item);
        }
        return save();
    }

    /**
     * Writes newValue in the place of oldValue; newValue keeps oldValue's id when it has none. An
     * oldValue that is not stored makes newValue a new item.
     */
    public synchronized boolean update(Bookmark oldValue, Bookmark newValue) {
        if (newValue == null) {
            return false;
        }
        if (newValue.getUuid() == null && oldValue != null) {
            newValue.setUuid(oldValue.getUuid());
        }
        final List<Bookmark> list = items();
        final int index = oldValue == null ? -1 : indexOf(list, oldValue.getUuid());
        if (index >= 0) {
            list.set(index, newValue);
            // An edit that gives the item another id leaves no second copy under the new id.
            for (int i = list.size() - 1; i >= 0; i--) {
                if (i != index && Objects.equals(list.get(i).getUuid(), newValue.getUuid())) {
                    list.remove(i);
                }
            }
            return save();
        }
        return persist(newValue);
    }

    /**
     * Writes the store without the given items: the registry calls it for items that were
     * removed, or moved to a connection's shared folder. Returns false when none was stored.
     */
    public synchronized boolean persistAll(List<Bookmark> removed) {
        if (removed == null || removed.isEmpty()) {
            return false;
        }
        final List<Bookmark> list = items();
        boolean changed = false;
        for (Bookmark item : removed) {
            changed |= list.removeIf(b -> Objects.equals(b.getUuid(), item.getUuid()));
        }
        return changed && save();
    }

    private static int indexOf(List<Bookmark> list, UUID uuid) {
        for (int i = 0; i < list.size(); i++) {
            if (Objects.equals(list.get(i).getUuid(), uuid)) {
                return i;
            }
        }
        return -1;
    }

    /** Writes every item's stored form under the list key. */
    protected synchronized boolean save() {
        final List<Map> maps = new ArrayList<>();
        items().forEach(b -> maps.add(b.toMap()));
        final Map<String, Object> table = new LinkedHashMap<>();
        table.put(KEY, maps);
        final boolean saved = JsonStore.getInstance().save(getSettingsPath(), table);
        if (!saved) {
            Logger.warn("Could not write " + getSettingsPath());
        }
        return saved;
    }
}
