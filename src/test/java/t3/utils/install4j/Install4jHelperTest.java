package t3.utils.install4j;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.Test;

import stubs.updates.UpdateServer;

/**
 * The install4j replacement: it reads the update descriptor but offers nothing to install.
 */
class Install4jHelperTest {

    @Test
    void updateServerStandInOffersNoUpdate() throws Exception {
        try (UpdateServer server = new UpdateServer(0)) {
            assertNull(Install4jHelper.getPossibleUpdateEntry(server.url() + "/updates.xml"));
            assertThrows(IOException.class, () -> Install4jHelper.getPossibleUpdateEntry(server.url() + "/missing.xml"));
        }
        assertTrue(Install4jHelper.getCompilerVariable("sys.updatesUrl").startsWith("https://"));
        assertThrows(IOException.class, () -> Install4jHelper.getCompilerVariable("undefined"));
        assertThrows(IOException.class, () -> Install4jHelper.launchApplication("743", new String[0], false, null));
    }
}
