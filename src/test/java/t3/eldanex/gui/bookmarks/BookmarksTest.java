package t3.eldanex.gui.bookmarks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.time.Instant;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import t3.eldanex.gui.recent.Bookmark;
import t3.utils.AppPaths;

/**
 * Recent queries: a query recorded twice is kept once, searches list the newest first and match
 * name or text, and removed entries are gone.
 */
class BookmarksTest {

    @BeforeAll
    static void settings() throws Exception {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("recent-test").toString());
    }

    private static Bookmark query(String name, String text, Instant at) {
        Bookmark bookmark = new Bookmark(name, text, "query");
        bookmark.setTimestamp(at);
        return bookmark;
    }

    @Test
    void recordsSearchesAndRemoves() {
        Bookmarks store = Bookmarks.getInstance();
        Instant now = Instant.now();
        assertTrue(store.add(query("big orders", "db.orders.find({total: {$gt: 100}})", now.minusSeconds(20))));
        assertTrue(store.add(query("users", "db.users.find({})", now.minusSeconds(10))));
        assertTrue(store.add(query("big orders", "db.orders.find({total: {$gt: 100}})", now)));

        List<Bookmark> all = store.search("", false);
        assertEquals(List.of("big orders", "users"), all.stream().map(Bookmark::getName).toList());
        assertEquals(List.of("users"), ((List<Bookmark>) store.search("USERS.find", false)).stream().map(Bookmark::getName).toList());

        assertTrue(store.removeItems(List.of(all.get(1))));
        assertEquals(1, store.getItems().size());
    }
}
