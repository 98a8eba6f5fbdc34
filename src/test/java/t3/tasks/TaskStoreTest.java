package t3.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.task.ui.TaskType;
import t3.items.Item;
import t3.utils.AppPaths;

/**
 * Saved tasks: an export task saved in a folder is read back from the task store on the next start,
 * listed under its folder, renamed, and deleted with its folder.
 */
class TaskStoreTest {

    @BeforeAll
    static void settings() throws Exception {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("tasks-test").toString());
    }

    @Test
    void savedTaskIsListedRenamedAndDeletedWithItsFolder() throws Exception {
        IdFormatter store = IdFormatter.getInstance();
        ReadOnlyCheck folder = ReadOnlyCheck.folder("Nightly");
        store.save(folder);
        ReadOnlyCheck export = new ReadOnlyCheck("Orders to JSON", TaskType.EXPORT, Map.of("format", "JSON"));
        export.setParentId(folder.getUuid());
        store.save(export);

        store.load();

        List<Item> top = store.findAll(null);
        assertEquals(List.of("Nightly"), top.stream().map(Item::getName).toList());
        List<Item> inFolder = store.findChildren(folder.getId());
        assertEquals(1, inFolder.size());
        ReadOnlyCheck loaded = (ReadOnlyCheck) inFolder.get(0);
        assertEquals(TaskType.EXPORT, loaded.getTaskType());
        assertEquals("JSON", loaded.getDefinition().get("format"));
        assertTrue(loaded.hasTasks());
        assertFalse(loaded.isInvalid());

        store.rename(loaded, "Orders export");
        store.load();
        assertEquals("Orders export", store.findById(export.getUuid()).getName());

        store.delete(folder);
        store.load();
        assertTrue(store.findAll(null).isEmpty());
        assertNull(store.findById(export.getUuid()));
    }

    @Test
    void aTaskOfUnknownTypeFailsToLoadAndCannotBeOpened() {
        ReadOnlyCheck task = ReadOnlyCheck.fromMap(Map.of("id", "00000000-0000-0000-0000-000000000009",
                "name", "Old", "type", "noSuchType"));
        assertEquals(TaskType.FAILED_TO_LOAD, task.getTaskType());
        assertTrue(task.isInvalid());
        assertFalse(task.prepareLoad());
        assertEquals("noSuchType", task.toMap().get("type"));
    }
}
