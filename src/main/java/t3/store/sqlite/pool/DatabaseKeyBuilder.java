package t3.store.sqlite.pool;

import app.cache.secure.CryptoException;
import app.cache.secure.KeyedCipher;
import app.utils.connman.Connection2;

public class DatabaseKeyBuilder {
    private final Connection2 settings;
    private final String suffix;

    public DatabaseKeyBuilder(Connection2 settings, String suffix) {
        this.settings = settings;
        this.suffix = suffix;
    }

    /**
     * The key is the keyed hash (HmacMD5, hex) of the connection's config id followed by the
     * suffix, so the same settings and suffix give the same key.
     */
    public String buildKey() throws CryptoException {
        String identity = settings.getConfig()
                .getId();
        KeyedCipher keyedCipher = new KeyedCipher();
        return keyedCipher.hmacMd5Hex(identity + suffix);
    }
}
