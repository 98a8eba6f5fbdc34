package t3.utils.shell2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * IntelliShell runs the shell executable at a path the user chose.
 */
class UserSpecifiedShellTest {

    @Test
    void locatesTheChosenShellAndDescribesIt(@TempDir Path dir) throws Exception {
        Path mongosh = Files.createFile(dir.resolve("mongosh"));
        UserSpecifiedShell shell = new UserSpecifiedShell(" " + mongosh + "  ");

        assertEquals(mongosh.toString(), shell.locate());
        assertEquals("mongo:user_specified:AUTO|" + mongosh, shell.describe());

        ShellException missing = assertThrows(ShellException.class,
                () -> new UserSpecifiedShell(dir.resolve("none").toString()).locate());
        assertEquals(dir.resolve("none").toString(), missing.getShellPath());
        assertThrows(ShellException.class, () -> new UserSpecifiedShell(null).locate());
    }

    @Test
    void storedShellVersionsAndLegacyFlag() {
        assertEquals(ShellVersion.V50, ShellVersion.fromPropertyString("version 5.0.3"));
        assertEquals(ShellVersion.VSH, ShellVersion.fromPropertyString("2.4.2"));
        assertEquals(ShellVersion.AUTO, ShellVersion.fromUserString("6.0.x"));
        assertFalse(ShellVersion.VSH.isLegacyShell());
        assertTrue(ShellVersion.V44.isLegacyShell());
        assertEquals(DriverLocationType.BUNDLED, DriverLocationType.fromPropertiesKey("bundled"));
    }
}
