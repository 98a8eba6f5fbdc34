package t3.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;

import org.junit.jupiter.api.Test;

/**
 * Names of new databases, collections and exported files are checked against MongoDB's and the
 * file system's rules.
 */
class IdentifiersTest {

    @Test
    void databaseNamesRejectReservedCharactersAndLength() {
        assertTrue(Identifiers.validateDatabaseName("sales_2024").isEmpty());
        assertEquals(1, Identifiers.validateDatabaseName("my db.x").size());
        assertEquals(1, Identifiers.validateDatabaseName("d".repeat(64)).size());
        assertEquals(1, Identifiers.validateDatabaseName("").size());
    }

    @Test
    void collectionNamesRejectDollarAndSystemPrefix() {
        assertTrue(Identifiers.validateCollectionName("orders.archive").isEmpty());
        assertEquals(Optional.of("The collection name must not contain '$'."), Identifiers.validateName("a$b"));
        assertEquals(1, Identifiers.validateCollectionName("system.users").size());
        assertTrue(Identifiers.checkNamespace(null, "db", "c".repeat(300)).isPresent());
    }

    @Test
    void fileNamesLoseCharactersFileSystemsReject() {
        assertEquals("a_b_c", Identifiers.sanitize("a/b:c", "_"));
        assertTrue(Identifiers.findInvalidCharacters("test").isEmpty());
        assertEquals(2, Identifiers.validateSqlName("1bad-name").size());
    }
}
