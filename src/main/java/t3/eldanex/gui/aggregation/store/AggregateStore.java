package t3.eldanex.gui.aggregation.store;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import t3.eldanex.gui.recent.Bookmark;
import t3.eldanex.gui.recent.BookmarkLoadResult;
import t3.eldanex.gui.recent.BookmarkStore;
import t3.utils.AppPaths;

/**
 * The saved aggregation queries, kept in their own settings file; ResourceRegistry.aggregateStore
 * reads and writes them through this store.
 */
public class AggregateStore extends BookmarkStore {

    private static AggregateStore instance;

    private AggregateStore() {
    }

    public static synchronized AggregateStore current() {
        if (instance == null) {
            instance = new AggregateStore();
        }
        return instance;
    }

    @Override
    protected Path getSettingsPath() {
        return AppPaths.resolve("aggregation-queries.settings");
    }

    /** Queries are read through the aggregation query factory, which mends blank names and times. */
    @Override
    protected BookmarkLoadResult loadBookmarks() {
        final List raw = readRawEntries();
        final List<Bookmark> queries = new ArrayList<>();
        final AtomicBoolean migrated = new AtomicBoolean(false);
        if (raw != null) {
            for (Object entry : raw) {
                queries.add((Bookmark) PropertyFormat.create((Map) entry, migrated));
            }
        }
        return new BookmarkLoadResult(sortBookmarks(queries), migrated.get());
    }
}
