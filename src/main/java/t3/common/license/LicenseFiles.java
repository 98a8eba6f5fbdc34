package t3.common.license;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.pmw.tinylog.Logger;

import t3.utils.AppPaths;

/**
 * Where the licence storages keep their files: one properties file per storage under the
 * "license" folder of the settings directory. Reading a missing or unreadable file gives empty
 * properties, so a storage then simply holds nothing.
 */
public final class LicenseFiles {

    private LicenseFiles() {
    }

    public static Path file(String name) {
        return AppPaths.resolve("license").resolve(name + ".properties");
    }

    public static boolean exists(String name) {
        return Files.isRegularFile(file(name));
    }

    public static Properties load(String name) {
        Properties properties = new Properties();
        Path path = file(name);
        if (Files.isRegularFile(path)) {
            try (InputStream in = Files.newInputStream(path)) {
                properties.load(in);
            } catch (IOException | IllegalArgumentException e) {
                Logger.warn(e, "Could not read license file {}", path);
            }
        }
        return properties;
    }

    public static void store(String name, Properties properties) throws IOException {
        Path path = file(name);
        Files.createDirectories(path.getParent());
        try (OutputStream out = Files.newOutputStream(path)) {
            properties.store(out, null);
        }
    }

    public static void delete(String name) {
        try {
            Files.deleteIfExists(file(name));
        } catch (IOException e) {
            Logger.warn(e, "Could not delete license file {}", name);
        }
    }
}
