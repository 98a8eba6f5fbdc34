package t3.eldanex.gui.recent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import t3.utils.AppPaths;
import t3.utils.JsonStore;

/**
 * The query folders of the query manager: a folder is written to its store's settings file and read
 * back from it with its id and parent; a removed folder is gone from the file; a stored folder that
 * lost its name comes back named and asks to be written again.
 */
class ProjectStoreTest {

    @BeforeAll
    static void settings() throws Exception {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("bookmarks-test").toString());
    }

    private static List<Map> storedFolders() {
        return (List<Map>) JsonStore.getInstance().load(ProjectStore.current().getSettingsPath()).get("bookmarks");
    }

    @Test
    void folderIsStoredReadBackAndRemoved() {
        ProjectStore store = ProjectStore.current();
        RecentFolder reports = new RecentFolder("Reports", Instant.now());
        reports.setParentId(store.getRoot().getUuid());
        assertTrue(store.persist(reports));

        List<Map> stored = storedFolders();
        assertEquals(1, stored.size());
        AtomicBoolean migrated = new AtomicBoolean();
        RecentFolder read = (RecentFolder) RecentFolder.create(stored.get(0), migrated);
        assertEquals(reports.getUuid(), read.getUuid());
        assertEquals("Reports", read.getName());
        assertEquals(store.getRoot().getUuid(), read.getParentUuid());
        assertEquals(false, migrated.get());
        assertEquals(false, reports.isReadOnlyInherited());

        assertTrue(store.persistAll(List.of(reports)));
        assertTrue(storedFolders().isEmpty());
    }

    @Test
    void aFolderWithoutNameIsNamedAndMigrated() {
        AtomicBoolean migrated = new AtomicBoolean();
        RecentFolder read = (RecentFolder) RecentFolder.create(Map.of("uuid", "00000000-0000-0000-0000-000000000001", "name", " "), migrated);
        assertEquals("New folder", read.getName());
        assertTrue(migrated.get());
    }
}
