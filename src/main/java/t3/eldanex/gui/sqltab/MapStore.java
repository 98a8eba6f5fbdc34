package t3.eldanex.gui.sqltab;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import t3.eldanex.gui.recent.Bookmark;
import t3.eldanex.gui.recent.BookmarkLoadResult;
import t3.eldanex.gui.recent.BookmarkStore;
import t3.utils.AppPaths;
import t3.utils.query.QueryFactory;

/**
 * The saved find queries (ResourceType.QUERY), kept in their own settings file;
 * ResourceRegistry.mapStore reads and writes them through this store.
 */
public class MapStore extends BookmarkStore {

    private static MapStore instance;

    private MapStore() {
    }

    public static synchronized MapStore current() {
        if (instance == null) {
            instance = new MapStore();
        }
        return instance;
    }

    @Override
    protected Path getSettingsPath() {
        return AppPaths.resolve("find-queries.settings");
    }

    /** Queries are read through the find query factory, the one shared find queries use. */
    @Override
    protected BookmarkLoadResult loadBookmarks() {
        final List raw = readRawEntries();
        final List<Bookmark> queries = new ArrayList<>();
        final AtomicBoolean migrated = new AtomicBoolean(false);
        if (raw != null) {
            for (Object entry : raw) {
                queries.add((Bookmark) QueryFactory.create((Map) entry, migrated));
            }
        }
        return new BookmarkLoadResult(sortBookmarks(queries), migrated.get());
    }
}
