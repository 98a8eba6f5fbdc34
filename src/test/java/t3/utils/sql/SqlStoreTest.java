package t3.utils.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.time.Instant;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.sharing.ResourceType;
import t3.eldanex.gui.recent.Bookmark;
import t3.eldanex.gui.sqltab.SqlItem;
import t3.utils.AppPaths;

/**
 * A query saved from the SQL tab is written to the SQL store's settings file and read back from
 * it as an SQL query, under the resource type the query manager lists SQL queries by.
 */
class SqlStoreTest {

    @BeforeAll
    static void settings() throws IOException {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("sqlstore-test").toString());
    }

    @Test
    void savedQueryIsReadBackFromTheSettingsFile() {
        final SqlItem query = new SqlItem("SELECT name, age FROM users WHERE age > 30", Instant.ofEpochMilli(1_700_000_000_000L));
        query.setName("Adults");
        final UUID folder = UUID.randomUUID();
        query.setParentUuid(folder);

        assertTrue(SqlStore.current().persist(query));
        assertTrue(Files.exists(AppPaths.resolve("sql-queries.settings")));

        final List<Bookmark> loaded = SqlStore.current().loadBookmarks().getBookmarks();
        assertEquals(1, loaded.size());
        final SqlItem back = (SqlItem) loaded.get(0);
        assertEquals(query.getUuid(), back.getUuid());
        assertEquals("Adults", back.getName());
        assertEquals("SELECT name, age FROM users WHERE age > 30", back.getQueryText());
        assertEquals(folder, back.getParentUuid());
        assertEquals(Instant.ofEpochMilli(1_700_000_000_000L), back.getTimestamp());
        assertEquals(ResourceType.SQL_QUERY, back.getResource().getMetadata().getSpecificType());
        assertEquals(SqlKind.kind(), back.getResource().getMetadata().getSpecificType());
    }
}
