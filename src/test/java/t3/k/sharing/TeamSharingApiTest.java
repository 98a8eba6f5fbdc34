package t3.k.sharing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.sharing.TeamSharingServer;
import t3.utils.json.JsonSupport;

/**
 * The team-sharing client against the stand-in service on loopback.
 */
class TeamSharingApiTest {

    private TeamSharingServer server;

    @BeforeEach
    void start() throws Exception {
        server = new TeamSharingServer(0);
        System.setProperty(ShareApiConfig.PROPERTY, server.url());
    }

    @AfterEach
    void stop() {
        System.clearProperty(ShareApiConfig.PROPERTY);
        server.close();
    }

    @Test
    void blockListIsStoredByTheServiceAndReadBack() throws Exception {
        TeamSharingApi.updateBlockList(List.of("spam@example.com", "other@example.com"));

        assertEquals(List.of("spam@example.com", "other@example.com"), server.blockList());
        assertEquals(List.of("spam@example.com", "other@example.com"), TeamSharingApi.getBlockList());
    }

    @Test
    void signedOutUserGetsNoFoldersAndCreatesNone() {
        assertTrue(TeamSharingApi.getSharedFolders().isEmpty());
        AtomicReference<Object> why = new AtomicReference<>();
        assertNull(TeamSharingApi.createFolder("Team", why::set));
        assertTrue(((Throwable) why.get()).getMessage().contains("sign in"), String.valueOf(why.get()));
    }

    @Test
    void folderNotificationReachesHandlersAsShareItem() {
        AtomicReference<ShareItem> seen = new AtomicReference<>();
        EventDispatcher.INSTANCE.addEventHandler(new EventHandler() {
            @Override
            public void visitFolderNotification(ShareItem item) {
                seen.set(item);
            }
        });
        NotificationPayload payload = JsonSupport.getGson().fromJson(
                "{\"type\":\"DELETED\",\"objectType\":\"FOLDER\",\"folderId\":\"65f0c0ffee0000000000abcd\",\"folderName\":\"Team\"}",
                NotificationPayload.class);

        EventDispatcher.INSTANCE.onPayload(payload);

        assertEquals(ItemStatus.DELETED, seen.get().getType());
        assertEquals("65f0c0ffee0000000000abcd", seen.get().getFolderId());
        assertEquals("Team", seen.get().getFolderName());
    }
}
