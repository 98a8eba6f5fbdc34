package t3.utils.sql;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import t3.eldanex.gui.recent.Bookmark;
import t3.eldanex.gui.recent.BookmarkLoadResult;
import t3.eldanex.gui.recent.BookmarkStore;
import t3.eldanex.gui.sqltab.SqlQueryEntry;
import t3.utils.AppPaths;

/**
 * The saved SQL queries of the SQL tab, kept in their own settings file; ResourceRegistry.sqlStore
 * reads and writes them through this store.
 */
public class SqlStore extends BookmarkStore {

    private static SqlStore instance;

    private SqlStore() {
    }

    public static synchronized SqlStore current() {
        if (instance == null) {
            instance = new SqlStore();
        }
        return instance;
    }

    @Override
    protected Path getSettingsPath() {
        return AppPaths.resolve("sql-queries.settings");
    }

    /** Queries are read through the SQL query factory, the one shared SQL resources use. */
    @Override
    protected BookmarkLoadResult loadBookmarks() {
        final List raw = readRawEntries();
        final List<Bookmark> queries = new ArrayList<>();
        final AtomicBoolean migrated = new AtomicBoolean(false);
        if (raw != null) {
            for (Object entry : raw) {
                queries.add((Bookmark) SqlQueryEntry.create((Map) entry, migrated));
            }
        }
        return new BookmarkLoadResult(sortBookmarks(queries), migrated.get());
    }
}
