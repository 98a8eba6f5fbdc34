package app.veltavio;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarFile;

import t3.utils.AppPaths;

/**
 * Finds the JDBC drivers that are not bundled (Oracle, Sybase, Db2): the user puts the driver's
 * jar, under the name the driver names, into the "drivers" folder of the settings directory.
 */
public class DriverJarLoader {

    private static final DriverJarLoader INSTANCE = new DriverJarLoader();

    public static DriverJarLoader getInstance() {
        return INSTANCE;
    }

    /** The folder the driver jars are looked for in. */
    public Path getDriverDirectory() {
        return AppPaths.getSettingsDirectory().resolve("drivers");
    }

    /**
     * Whether the driver's jar is in the drivers folder and holds the driver class.
     *
     * @throws IOException when the jar exists but cannot be read
     */
    public boolean isDriverAvailable(JdbcDriver driver) throws IOException {
        if (driver.getJarFileName() == null) {
            return false;
        }
        Path jar = getDriverDirectory().resolve(driver.getJarFileName());
        if (!Files.isRegularFile(jar)) {
            return false;
        }
        try (JarFile jarFile = new JarFile(jar.toFile())) {
            return jarFile.getEntry(driver.getClassName().replace('.', '/') + ".class") != null;
        }
    }
}
