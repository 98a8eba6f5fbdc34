package t3.utils.executable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The import/export tools (mongodump, mongorestore...) at a path the user chose.
 */
class UserSpecifiedLocationTest {

    @Test
    void resolvesAnExistingToolAndWritesItsSignature(@TempDir Path dir) throws Exception {
        Path tool = Files.createFile(dir.resolve("mongodump"));
        UserSpecifiedLocation location = new UserSpecifiedLocation("mongodump", "  " + tool + " ");

        assertEquals(tool.toString(), location.resolveExecutable());
        assertEquals("mongodump:user_specified:AUTO|" + tool, location.getSignature());
        assertEquals(new UserSpecifiedLocation("mongodump", "  " + tool + " "), location);
        assertNotEquals(new UserSpecifiedLocation("mongodump", "/other"), location);
    }

    @Test
    void blankOrMissingPathsAreRefused(@TempDir Path dir) {
        ToolLocationException blank = assertThrows(ToolLocationException.class,
                () -> new UserSpecifiedLocation("mongodump", "   ").resolveExecutable());
        assertEquals("No valid tool executable has been defined.", blank.getMessage());
        assertEquals("", blank.getPath());

        String missing = dir.resolve("missing").toString();
        ToolLocationException notFound = assertThrows(ToolLocationException.class,
                () -> new UserSpecifiedLocation("mongodump", missing).resolveExecutable());
        assertEquals(missing, notFound.getPath());
        assertEquals(LocationType.USER_SPECIFIED, notFound.getLocationType());
    }

    @Test
    void storedVersionsAreReadBack() {
        assertEquals(ToolVersion.V1009, ToolVersion.fromPropertyString("version 100.9.1"));
        assertEquals(ToolVersion.AUTO, ToolVersion.fromPropertyString("version 99"));
        assertEquals(ToolVersion.V42, ToolVersion.fromUserString("4.2.x"));
        assertEquals(ToolVersion.DEFAULT, ToolVersion.getFromValueOrDefault("V99"));
        assertEquals(LocationType.ON_PATH, LocationType.fromPropertiesKey("on_path"));
    }
}
