package t3.eldanex.gui.messages.push;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.push.PushNotificationServer;
import t3.common.rest.RestClient;
import t3.eldanex.gui.messages.push.model.Notification;
import t3.utils.Edition;
import t3.utils.connman.version.AppVersion;

/**
 * Fetching the published notifications and deciding which concern this user.
 */
class PushNotificationClientTest {

    private static PushNotificationServer server;

    /**
     * The client reads the service address once, when it is first loaded.
     */
    @BeforeAll
    static void start() throws Exception {
        String published = "[{\"id\":\"6b1f3c2e-4f43-4a8e-9d2a-0f5e2b9c1a10\",\"title\":\"T\",\"message\":\"M\","
                + "\"minVersion\":\"2025.1\",\"editions\":[\"PRO\"],\"updatersOnly\":true,\"unknown\":1}]";
        server = new PushNotificationServer(0, published);
        System.setProperty("pushNotificationsApiUrl", server.url());
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    @Test
    void notificationsAreFetchedAndMatchedToVersionAndEdition() {
        List<?> notifications = new PushNotificationClient(RestClient.createDefault()).fetchNotifications();
        assertEquals(1, notifications.size());
        Notification n = (Notification) notifications.get(0);
        assertEquals("T", n.getTitle());
        assertTrue(n.isApplicable(AppVersion.of(2025, 3, 0), Edition.PRO, true));
        assertFalse(n.isApplicable(AppVersion.of(2024, 9, 0), Edition.PRO, true), "too old a version");
        assertFalse(n.isApplicable(AppVersion.of(2025, 3, 0), Edition.FREE, true), "another edition");
        assertFalse(n.isApplicable(AppVersion.of(2025, 3, 0), Edition.PRO, false), "may not update");
    }

    @Test
    void serviceErrorIsReportedNotTakenForNotifications() throws Exception {
        PushNotificationClient client = new PushNotificationClient(RestClient.createDefault());
        assertTrue(client.parseNotifications("{\"notifications\":[]}").isEmpty());
        assertThrows(RuntimeException.class, () -> client.parseNotifications("{\"error\":{\"message\":\"down\"}}"));
    }
}
