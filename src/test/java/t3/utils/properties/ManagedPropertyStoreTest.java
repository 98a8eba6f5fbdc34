package t3.utils.properties;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.Maps;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A file-backed property store keeps what was put, in its own scope, across reopening.
 */
class ManagedPropertyStoreTest {

    @TempDir
    Path dir;

    @Test
    void valuesOfScopesSurviveReopeningTheFile() {
        File file = dir.resolve("default_store.properties").toFile();
        ManagedPropertyStore store = ManagedPropertyStore.openFileWith(
                PropertyStore.fromMap(Maps.newHashMap()), PropertyFormat.fileFormat(), file, false);
        ManagedPropertyStore codeGeneration = store.scoped("CodeGeneration");
        codeGeneration.put("lastSelectedLanguage", "Java");
        store.scoped("Other").put("lastSelectedLanguage", "Python");
        codeGeneration.setBoolean("wrap", true);
        codeGeneration.putIntArray("weights", new int[] {1, 2, 9});
        // A scoped store writes its parent's whole content.
        codeGeneration.persist();

        ManagedPropertyStore reopened = ManagedPropertyStore.openFileWith(
                PropertyStore.fromMap(Maps.newHashMap()), PropertyFormat.fileFormat(), file, false);
        assertEquals("Java", reopened.getNode("CodeGeneration").getString("lastSelectedLanguage"));
        assertEquals("Python", reopened.scoped("Other").get("lastSelectedLanguage"));
        assertTrue(reopened.scoped("CodeGeneration").getBoolean("wrap", false));
        assertArrayEquals(new int[] {1, 2, 9}, reopened.scoped("CodeGeneration").getIntArray("weights", null));
        assertNull(reopened.get("lastSelectedLanguage"));
    }

    @Test
    void keysWithTheSeparatorDoNotCollide() {
        ManagedPropertyStore store = ManagedPropertyStore.createTransient();
        store.scoped("a").put("b\\c", "1");
        store.scoped("a\\b").put("c", "2");
        assertEquals("1", store.scoped("a").get("b\\c"));
        assertEquals("2", store.scoped("a\\b").get("c"));
    }

    @Test
    void typedReadsFallBackForMissingOrDamagedValues() {
        ManagedPropertyStore store = ManagedPropertyStore.createTransient();
        assertEquals(-1, store.getInt("never-set"));
        store.put("count", "x");
        assertEquals(7, store.getInt("count", 7));
        store.put("flags", "1,b");
        assertArrayEquals(new int[] {4}, store.getIntArray("flags", new int[] {4}));
        assertFalse(store.getBoolean("missing", false));
    }

    @Test
    void damagedFileLeavesAnEmptyStore() throws Exception {
        File file = dir.resolve("broken.json").toFile();
        Files.writeString(file.toPath(), "{ not json");
        ManagedPropertyStore store = ManagedPropertyStore.openFileWith(
                PropertyStore.fromMap(Maps.newHashMap()), PropertyFormat.defaultFormat(), file, false);
        assertTrue(store.toMap().isEmpty());
    }
}
