package t3.eldanex.gui.recent;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import t3.utils.AppPaths;

/**
 * The query folders ("projects") of the query manager, with the root folder every saved query
 * starts in. The root is not stored: it is made on each start under the same id, so the parent ids
 * the other stores keep stay valid.
 */
public class ProjectStore extends BookmarkStore {

    /** The root folder's id, the same in every run. */
    static final UUID ROOT_ID = UUID.nameUUIDFromBytes("My Queries".getBytes(StandardCharsets.UTF_8));

    private static ProjectStore instance;

    private final RecentFolder root;

    private ProjectStore() {
        root = new RecentFolder("My Queries", Instant.EPOCH);
        root.setUuid(ROOT_ID);
    }

    public static synchronized ProjectStore current() {
        if (instance == null) {
            instance = new ProjectStore();
        }
        return instance;
    }

    public RecentFolder getRoot() {
        return root;
    }

    @Override
    protected Path getSettingsPath() {
        return AppPaths.resolve("query-folders.settings");
    }

    /** Folders are read through the folder factory, which mends blank names and lost ids. */
    @Override
    protected BookmarkLoadResult loadBookmarks() {
        final List raw = readRawEntries();
        final List<Bookmark> folders = new ArrayList<>();
        final AtomicBoolean migrated = new AtomicBoolean(false);
        if (raw != null) {
            for (Object entry : raw) {
                folders.add((Bookmark) RecentFolder.create((Map) entry, migrated));
            }
        }
        return new BookmarkLoadResult(sortBookmarks(folders), migrated.get());
    }
}
