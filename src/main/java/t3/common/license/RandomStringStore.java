package t3.common.license;

import java.io.IOException;
import java.util.Properties;
import java.util.UUID;

import org.pmw.tinylog.Logger;

/**
 * The random identifier of this installation. The licence server binds activated keys to it, so
 * it is made once and kept in the licence folder.
 */
public final class RandomStringStore {
    private static final String FILE = "installation";
    private static final String KEY = "id";

    private RandomStringStore() {
    }

    /**
     * @return the identifier, created on first use; null when it can be neither read nor written
     */
    public static synchronized String getRandomString() {
        Properties properties = LicenseFiles.load(FILE);
        String id = properties.getProperty(KEY);
        if (id != null && !id.isBlank()) {
            return id;
        }
        id = UUID.randomUUID().toString();
        properties.setProperty(KEY, id);
        try {
            LicenseFiles.store(FILE, properties);
            return id;
        } catch (IOException e) {
            Logger.warn(e, "Could not store the installation id");
            return null;
        }
    }
}
