package app.sharing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;

import t3.utils.json.JsonSupport;

/**
 * The shared-folder document as exchanged with the team-sharing service.
 */
class SharedFolderJsonTest {

    private static final String FOLDER = "{\"id\":\"65f0c0ffee0000000000abcd\",\"name\":\"Team\","
            + "\"permission\":\"READONLY\",\"creator\":{\"email\":\"boss@example.com\",\"userId\":\"u1\"}}";

    @Test
    void folderFromTheServiceKeepsIdRightsAndCreator() {
        SharedFolder folder = JsonSupport.getGson().fromJson(FOLDER, SharedFolder.class);

        assertEquals("65f0c0ffee0000000000abcd", folder.getId().toHexString());
        assertEquals(ShareRole.READONLY, folder.getPermission());
        assertEquals("boss@example.com", folder.getCreator().getEmail());
        assertFalse(folder.isEditable());
        // the same id always gives the same UUID, which the explorer keys folders by
        assertEquals(folder.getUuid(), JsonSupport.getGson().fromJson(FOLDER, SharedFolder.class).getUuid());
    }

    @Test
    void onlyTheNameIsSentBack() {
        SharedFolder folder = JsonSupport.getGson().fromJson(FOLDER, SharedFolder.class);
        folder.setName("Renamed");

        JsonObject sent = JsonSupport.getGson().toJsonTree(folder).getAsJsonObject();

        assertEquals("Renamed", sent.get("name").getAsString());
        assertTrue(sent.keySet().size() == 1);
    }
}
