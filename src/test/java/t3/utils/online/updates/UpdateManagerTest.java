package t3.utils.online.updates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import stubs.updates.UpdateServer;
import t3.utils.AppPaths;

/**
 * Help > Check for Updates: the check the user starts asks the update server, which offers no
 * version, and reports that the program is up to date.
 */
class UpdateManagerTest {

    @Test
    void manualCheckFindsTheProgramUpToDate() throws Exception {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("updates").toString());
        try (UpdateServer server = new UpdateServer(0)) {
            UpdateManager manager = new UpdateManager();
            // what -DupdateUrl and -DchangeLogUrl among the JVM's own options set at start
            set(manager, "updatesUrl", server.url() + "/updates.xml");
            set(manager, "changelogUrl", server.url() + "/changelog.txt");
            List<Object> events = new ArrayList<>();
            manager.addObserver((o, event) -> events.add(event));
            manager.performManualUpdateCheck();
            assertEquals(List.of(UpdateEvent.ALREADY_UP_TO_DATE), events);
        }
    }

    private static void set(UpdateManager manager, String name, String value) throws ReflectiveOperationException {
        Field field = UpdateManager.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(manager, value);
    }
}
