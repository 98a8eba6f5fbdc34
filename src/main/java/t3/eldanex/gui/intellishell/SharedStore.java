/*
 * Lazily created singleton that loads saved script bookmarks from script-bookmark.settings under
 * AppPaths, points each entry at an existing project, sorts them and reports whether the stored
 * file needs rewriting. The result's flag is set when any entry had a missing project, any name is
 * null, any blank name was counted, or BookmarkEntry.fromMap raised the migration flag.
 */
package t3.eldanex.gui.intellishell;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.pmw.tinylog.Logger;

import t3.eldanex.gui.recent.BookmarkLoadResult;
import t3.eldanex.gui.recent.BookmarkStore;
import t3.eldanex.gui.recent.ResourceRegistry;
import t3.utils.AppPaths;

/**
 * The saved IntelliShell scripts (ConnectionEntry's kind), loaded lazily from their settings file;
 * ResourceRegistry.sharedStore reads and writes them through this store.
 */
public class SharedStore extends BookmarkStore {

    /**
     * Volatile so the double-checked locking in current never hands out a partly built instance.
     */
    private static volatile SharedStore instance;
    
    /**
     * Static and reset to zero at the start of each load; any positive value afterwards marks the
     * load as migrated and logs a warning.
     */
    static int blankNameCount = 0;
    
    private SharedStore() {
    }
    
    /**
     * The first null check skips locking once the instance exists; the second stops two threads
     * that both saw null from each creating one.
     */
    public static SharedStore current() {
        if (instance == null) {
            synchronized (SharedStore.class) {
                if (instance == null) {
                    instance = new SharedStore();
                }
            }
        }
        return instance;
    }
    
    @Override
    protected BookmarkLoadResult loadBookmarks() {
        List rawList = readRawEntries();
        // With no raw entries the result is an empty list that needs no migration.
        if (rawList == null) {
            return new BookmarkLoadResult(new ArrayList<>(), false);
        }
        
        List<BookmarkEntry> entries = new ArrayList<>();
        blankNameCount = 0;
        AtomicBoolean needMigration = new AtomicBoolean(false);
        
        for (Map data : (List<Map>) rawList) {
            BookmarkEntry entry = BookmarkEntry.fromMap(data, needMigration);
            
            UUID projectId = entry.getProjectId();
            // A null project id counts as existing, so only an id unknown to projectStore sets the
            // migration flag. For example, a null id is moved to the root quietly, while an
            // unknown id is moved to the root and flagged.
            boolean projectExists = (projectId == null || ResourceRegistry.projectStore.exists(projectId));
            
            if (projectId == null || !projectExists) {
                if (!projectExists) {
                    needMigration.set(true);
                }
                entry.setProjectId(ResourceRegistry.getRootId());
            }
            
            entries.add(entry);
        }
        
        // Checked on the unsorted list; any single null name forces the migration flag.
        boolean hasNullNames = entries.stream().anyMatch(bookmark -> bookmark.getName() == null);
        List<BookmarkEntry> sorted = sortBookmarks(entries);
        
        boolean migrated = false;
        if (blankNameCount > 0) {
            migrated = true;
            Logger.warn(blankNameCount + " blank script bookmark name converted");
        }
        
        // Returns the sorted entries and true when any of the three migration reasons applied.
        return new BookmarkLoadResult(sorted, migrated || hasNullNames || needMigration.get());
    }
    
    @Override
    protected Path getSettingsPath() {
        return AppPaths.resolve("script-bookmark.settings");
    }
}
