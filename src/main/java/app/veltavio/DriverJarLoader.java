package app.veltavio;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Collections;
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

    /**
     * Makes the driver in its jar of the drivers folder known to DriverManager, once. It is
     * registered wrapped, as DriverManager hands out only drivers its caller's class loader sees.
     *
     * @throws SQLException when the jar is not there (naming the file, the folder and where to get
     *         it) or its driver cannot be loaded
     */
    public synchronized void register(JdbcDriver driver) throws SQLException {
        for (Driver registered : Collections.list(DriverManager.getDrivers())) {
            if (registered instanceof WrappedDriver && ((WrappedDriver) registered).hasDriverClass(driver.getClassName())) {
                return;
            }
        }
        if (!driver.checkAvailable()) {
            throw new SQLException("The " + driver.getDisplayName() + " is not installed: put " + driver.getJarFileName()
                    + " into " + getDriverDirectory() + " (download: " + driver.getDownloadPage() + ")");
        }
        try {
            URL jar = getDriverDirectory().resolve(driver.getJarFileName()).toUri().toURL();
            ClassLoader loader = new URLClassLoader(new URL[] {jar}, getClass().getClassLoader());
            Driver loaded = (Driver) Class.forName(driver.getClassName(), true, loader).getDeclaredConstructor().newInstance();
            DriverManager.registerDriver(new WrappedDriver(loaded));
        } catch (ReflectiveOperationException | IOException e) {
            throw new SQLException("Could not load the " + driver.getDisplayName() + " from " + driver.getJarFileName(), e);
        }
    }
}
