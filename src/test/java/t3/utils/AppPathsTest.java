package t3.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The settings directory is created where the setting points, and files resolve inside it.
 */
class AppPathsTest {

    @TempDir
    Path dir;

    @AfterEach
    void clearSetting() {
        System.clearProperty(AppPaths.SETTINGS_DIR_PROPERTY);
    }

    @Test
    void settingsDirectoryIsCreatedWhereTheSettingPoints() {
        Path settings = dir.resolve("nested").resolve("settings");
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, settings.toString());
        assertEquals(settings, AppPaths.getSettingsDirectory());
        assertTrue(Files.isDirectory(settings));
        assertEquals(settings.resolve("log.txt"), AppPaths.resolveDataFile("log.txt"));
        assertEquals(settings.resolve("settings.json"), AppPaths.getSettingsFile("settings.json"));
    }
}
