package t3.eldanex.gui.bookmarks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import t3.eldanex.gui.recent.StoreKind;
import t3.utils.AppPaths;

/**
 * The SQL tab remembers the file it last opened or saved; each tab kind keeps its own, in the
 * settings directory, so the next session finds it.
 */
class TabStoreTest {

    @BeforeAll
    static void settings() throws IOException {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("tabstore-test").toString());
    }

    @Test
    void lastFileIsKeptPerTabKind() {
        assertTrue(new TabStore(StoreKind.SQLTAB.getStoreKey()).setLastFilePath("/tmp/report.sql"));
        new TabStore(StoreKind.INTELLISHELL.getStoreKey()).setLastFilePath("/tmp/script.js");

        assertEquals("/tmp/report.sql", new TabStore(StoreKind.SQLTAB.getStoreKey()).getLastFilePath());
        assertEquals("/tmp/script.js", new TabStore(StoreKind.INTELLISHELL.getStoreKey()).getLastFilePath());
        assertNull(new TabStore(StoreKind.AGGREGATION.getStoreKey()).getLastFilePath());
    }
}
