package t3.common.license.standalone;

import java.io.IOException;
import java.util.Optional;
import java.util.Properties;

import com.google.gson.JsonObject;

import org.pmw.tinylog.Logger;

import t3.common.license.LicenseContext;
import t3.common.license.LicenseEdition;
import t3.common.license.LicenseFiles;
import t3.common.license.RandomStringStore;
import t3.common.license.cache.LicenseCache;
import t3.utils.Edition;

/**
 * Keeps one registered licence key. The key itself is opaque here: the licence server decides
 * whether it is a licence and returns its terms, which are cached for the session. A key the
 * server refuses, or cannot be asked about, gives no licence.
 */
public class StandaloneStorage {
    private static final String KEY = "key";

    private final LicenseContext context;
    private final String fileName;
    private String randomString;

    public StandaloneStorage(LicenseContext context, String name) {
        this.context = context;
        this.fileName = "standalone_" + name;
    }

    /**
     * Keys registered for one edition are kept per major and minor version, as older versions
     * stored them.
     */
    public StandaloneStorage(LicenseContext context, Edition edition) {
        this(context, edition.name() + "_" + context.getVersion().getMajor() + "." + context.getVersion().getMinor());
    }

    public void setRandomString(String randomString) {
        this.randomString = randomString;
    }

    public boolean hasStoredData() {
        return LicenseFiles.load(fileName).getProperty(KEY) != null;
    }

    /**
     * @return the licence for the stored key, or {@link LicenseEdition#NONE} when no key is stored
     */
    public LicenseEdition getStoredLicense() {
        String key = LicenseFiles.load(fileName).getProperty(KEY);
        return key == null ? LicenseEdition.NONE : lookup(key);
    }

    public LicenseEdition getLicense() {
        return getStoredLicense();
    }

    /**
     * Asks the licence server (through the session cache) about a key without storing it.
     */
    public LicenseEdition lookup(String keyText) {
        String installation = randomString != null ? randomString : RandomStringStore.getRandomString();
        Optional<JsonObject> terms = LicenseCache.lookupKey(keyText.trim(), installation);
        if (terms.isEmpty()) {
            return LicenseEdition.NONE;
        }
        try {
            return LicenseDetails.fromTerms(terms.get(), context);
        } catch (RuntimeException e) {
            Logger.warn(e, "Unusable license terms");
            return LicenseEdition.NONE;
        }
    }

    /**
     * Stores the key only when the server accepts it as a licence valid for this build.
     */
    public boolean verify(String keyText) {
        if (keyText == null || keyText.isBlank()) {
            return false;
        }
        if (!lookup(keyText).getStatus().isValid()) {
            return false;
        }
        Properties properties = new Properties();
        properties.setProperty(KEY, keyText.trim());
        try {
            LicenseFiles.store(fileName, properties);
            return true;
        } catch (IOException e) {
            Logger.error(e, "Could not store the license key");
            return false;
        }
    }

    public void flush() {
        LicenseFiles.delete(fileName);
    }
}
