package t3.utils.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.AppPaths;
import t3.utils.ad.enums.DocumentIdType;
import t3.utils.ad.migration.PreferencesReset;
import t3.utils.crypto.EncryptionAlgorithm;
import t3.utils.shell2.ShellVersion;

/**
 * The application's settings are saved to the properties file of the settings directory and
 * read back, and save listeners learn which keys changed.
 */
class AppSettingsTest {

    @TempDir
    Path dir;

    @BeforeEach
    void pointSettingsDirectoryAtTempDir() {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, dir.toString());
    }

    @AfterEach
    void clearSetting() {
        System.clearProperty(AppPaths.SETTINGS_DIR_PROPERTY);
    }

    @Test
    void savedSettingsAreLoadedBackAndListenersSeeTheChangedKeys() {
        AppSettings settings = new AppSettings(true);
        PropertySync sync = new PropertySync(settings);
        // The first start finds no file and keeps the defaults.
        assertTrue(sync.load());
        assertEquals(50, settings.getPageSize());

        List<String> changed = new ArrayList<>();
        settings.addListener(changed::addAll);
        settings.setHistoryEnabled(true);
        settings.setDefaultIdType(DocumentIdType.STRING_UUID);
        settings.setShellVersion(ShellVersion.V50);
        settings.getPreferences().putInt("feature_tour_collection_tab", 1);
        assertTrue(sync.save());
        assertTrue(Files.exists(settings.getPropertiesPath()));
        // New settings are stamped with the new encryption, so later values do not make them look old.
        assertEquals(List.of(AppSettings.SHELL_VERSION, AppSettings.DOCUMENT_ID_TYPE, AppSettings.ENCRYPTION_ALGORITHM,
                AppSettings.HISTORY_ENABLED, AppSettings.GROUP_PREFERENCES), changed);

        AppSettings reloaded = new AppSettings(true);
        assertTrue(new PropertySync(reloaded).load());
        assertTrue(reloaded.isHistoryEnabled());
        assertEquals(DocumentIdType.STRING_UUID, reloaded.getIdType());
        assertEquals(ShellVersion.V50, reloaded.getDefaultVersion());
        assertEquals(1, reloaded.getPreferences().getInt("feature_tour_collection_tab"));
        assertEquals(-1, reloaded.getPreferences().getInt("EnableGaltaTorNotificationKey_v2"));
        assertEquals(EncryptionAlgorithm.AES_GCM, reloaded.getEncryptionAlgorithm());
    }

    @Test
    void settingsWithoutSavingAreNotWritten() {
        AppSettings settings = new AppSettings(false);
        assertFalse(new PropertySync(settings).save());
        assertFalse(Files.exists(settings.getPropertiesPath()));
    }

    @Test
    void encryptionOfOlderSettingsIsTheOldScheme() {
        assertEquals(EncryptionAlgorithm.AES_GCM, new AppSettings().getEncryptionAlgorithm());
        AppSettings older = new AppSettings();
        older.applyProperties(Map.of(AppSettings.PAGE_SIZE, 100));
        assertEquals(EncryptionAlgorithm.AES_CBC, older.getEncryptionAlgorithm());
        assertEquals(100, older.getPageSize());
    }

    @Test
    void preferencesResetRestoresOnlyPreferenceKeys() {
        AppSettings settings = new AppSettings();
        settings.applyProperties(Map.of(AppSettings.PAGE_SIZE, 100, AppSettings.HISTORY_SCHEMA_VERSION, 3));
        PreferencesReset.resetPreferences(settings);
        assertEquals(50, settings.getPageSize());
        assertEquals(3, settings.getHistorySchemaVersion());
    }
}
