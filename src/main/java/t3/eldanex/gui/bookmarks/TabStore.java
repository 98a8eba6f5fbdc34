package t3.eldanex.gui.bookmarks;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import t3.utils.AppPaths;
import t3.utils.JsonStore;

/**
 * What an editor tab kind (SQL, IntelliShell...) keeps between sessions apart from its queries: the
 * file last opened or saved in such a tab, so the next file dialog starts there. Each kind has its
 * own entry, under its store key, in one JSON file.
 */
public class TabStore {

    private static final String FILE_NAME = "tab-stores.json";
    private static final String LAST_FILE_PATH = "lastFilePath";

    private final String storeKey;

    public TabStore(String storeKey) {
        this.storeKey = storeKey;
    }

    /** The last file of this tab kind, or null when none was recorded. */
    public String getLastFilePath() {
        final Map entry = readEntry(JsonStore.getInstance().load(getStorePath()));
        final Object path = entry.get(LAST_FILE_PATH);
        return path == null ? null : path.toString();
    }

    /** Records the file; a null path (a tab without file) leaves the last one in place. */
    public boolean setLastFilePath(String filePath) {
        if (filePath == null) {
            return false;
        }
        final Map<String, Object> loaded = JsonStore.getInstance().load(getStorePath());
        final Map<String, Object> table = loaded == null ? new LinkedHashMap<>() : new LinkedHashMap<>(loaded);
        final Map<String, Object> entry = new LinkedHashMap<>(readEntry(table));
        entry.put(LAST_FILE_PATH, filePath);
        table.put(storeKey, entry);
        return JsonStore.getInstance().save(getStorePath(), table);
    }

    private Map readEntry(Map table) {
        final Object entry = table == null ? null : table.get(storeKey);
        return entry instanceof Map ? (Map) entry : new LinkedHashMap<>();
    }

    protected Path getStorePath() {
        return AppPaths.resolvePath(FILE_NAME);
    }
}
