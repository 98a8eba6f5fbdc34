package t3.common.license.client;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.license.LicenseServer;
import t3.utils.AppPaths;

/**
 * The licence portal as the program talks to it, here its stand-in, which refuses everything.
 */
class LicenseServerClientTest {
    private static LicenseServer server;

    @BeforeAll
    static void start() throws IOException {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("client-test").toString());
        server = new LicenseServer(0);
        System.setProperty("licensePortalApiUrl", server.url());
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    @Test
    void serverIsReachableButAcceptsNoKey() throws IOException {
        LicenseServerClient client = new LicenseServerClient();
        assertDoesNotThrow(() -> client.checkConnection(5000));
        assertTrue(client.validateKey("AAAA-BBBB", "installation").isEmpty());
    }

    @Test
    void accountRequestsNeedASignedInAccount() {
        LicenseServerClient client = new LicenseServerClient();
        assertThrows(NotLoggedInException.class, client::fetchAccountLicense);
        assertThrows(NotLoggedInException.class, client::isScoreSubmitted);
    }

    @Test
    void unreachableServerIsAnIoError() {
        String url = System.getProperty("licensePortalApiUrl");
        System.setProperty("licensePortalApiUrl", "http://127.0.0.1:1/api");
        try {
            assertThrows(IOException.class, () -> new LicenseServerClient().checkConnection(2000));
        } finally {
            System.setProperty("licensePortalApiUrl", url);
        }
    }
}
