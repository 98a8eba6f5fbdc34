package t3.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.ad.settings.JsonFileSettingsStore;

/**
 * The small settings files of the settings directory are written and read back as they were: the
 * XML map keeps number types, the JSON stores keep their sections, and missing or damaged files
 * read as empty rather than failing the start.
 */
class SettingsFilesTest {

    @TempDir
    Path dir;

    @Test
    void xmlMapKeepsValueTypesAndCreatesFolders() {
        Path file = dir.resolve("nested/state.xml");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("count", 3);
        data.put("big", 1L << 40);
        data.put("name", "sales");
        data.put("on", true);

        assertTrue(SettingsStorage.getInstance().write(file, data));
        Map<String, Object> read = SettingsStorage.getInstance().read(file);

        assertEquals(data, read);
        assertInstanceOf(Integer.class, read.get("count"));
        assertInstanceOf(Long.class, read.get("big"));
    }

    @Test
    void missingOrDamagedFilesReadAsNothing() throws Exception {
        assertNull(SettingsStorage.getInstance().read(dir.resolve("none.xml")));
        assertNull(JsonStore.getInstance().load(dir.resolve("none.json")));

        Path broken = dir.resolve("broken.json");
        Files.writeString(broken, "{ not json");
        assertNull(JsonStore.getInstance().load(broken));
        Path brokenXml = dir.resolve("broken.xml");
        Files.writeString(brokenXml, "<map><entry>");
        assertNull(SettingsStorage.getInstance().read(brokenXml));
    }

    @Test
    void jsonStoreRoundTrip() {
        Path file = dir.resolve("recent.json");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("items", java.util.List.of("a", "b"));
        data.put("limit", 10);

        assertTrue(JsonStore.getInstance().save(file, data));
        assertEquals(data, JsonStore.getInstance().load(file));
    }

    @Test
    void jsonSettingsFileKeepsOtherSections() throws Exception {
        Path file = dir.resolve("settings.json");
        JsonFileSettingsStore store = new JsonFileSettingsStore(file);
        JsonObject behavior = new JsonObject();
        behavior.addProperty("confirmDelete", false);
        JsonObject proxy = new JsonObject();
        proxy.addProperty("host", "proxy.local");

        store.putSection("behaviorSettings", behavior);
        store.putSection("proxySettings", proxy);

        JsonFileSettingsStore reopened = new JsonFileSettingsStore(file);
        assertEquals(behavior, reopened.getSection("behaviorSettings"));
        assertEquals("proxy.local", reopened.getSection("proxySettings").get("host").getAsString());
        assertEquals(new JsonObject(), reopened.getSection("unknown"));

        Files.writeString(file, "[1, 2]");
        assertEquals(new JsonObject(), reopened.getSection("behaviorSettings"));
    }
}
