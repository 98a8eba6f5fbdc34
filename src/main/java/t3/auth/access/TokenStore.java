/*
 * Persists and restores one set of login tokens in a managed property store under four keys,
 * guarding both reads and writes with one lock. saveCredentials rejects incomplete results and
 * writes each key. loadCredentials returns empty unless all four keys hold text, so SessionManager
 * treats empty as nothing stored.
 */
package t3.auth.access;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

import t3.common.oidc.AuthResult;
import t3.utils.properties.ManagedPropertyStore;

public class TokenStore {

    private final Object lock = new Object();

    private final String EXPIRES_IN_KEY = "exp_in_sec";
    private final String ID_TOKEN_KEY = "id_token";
    private final String REFRESH_TOKEN_KEY = "refresh_token";
    private final String ACCESS_TOKEN_KEY = "access_token";

    private static TokenStore instance;

    private final ManagedPropertyStore propertyStore;


    public static synchronized TokenStore getInstance() {
        if (instance == null) {
            instance = new TokenStore();
        }
        return instance;
    }

    private TokenStore() {
        propertyStore = ManagedPropertyStore.openPath("t3_access_manager_store");
    }

    /**
     * Stores the tokens; throws if the result is null or any token is blank.
     *
     * @param authResult the tokens to store
     */
    public void saveCredentials(AuthResult authResult) {
        synchronized (lock) {
            // Only the three tokens are checked; expiresIn is an int and is written as its decimal
            // text.
            if (authResult == null || StringUtils.isAnyBlank(authResult.getAccessToken(), authResult.getRefreshToken(), authResult.getAccessTokenValue())) {
                throw new RuntimeException("Bad parameters");
            }

            writeProperty(ACCESS_TOKEN_KEY, authResult.getAccessToken());
            writeProperty(REFRESH_TOKEN_KEY, authResult.getRefreshToken());
            // The access token value goes under the id-token key; loadCredentials reads it back
            // from there into the first constructor argument.
            writeProperty(ID_TOKEN_KEY, authResult.getAccessTokenValue());
            writeProperty(EXPIRES_IN_KEY, String.valueOf(authResult.getExpiresIn()));
        }
    }

    /**
     * Reads the stored tokens; empty if any of them is missing.
     */
    public Optional<AuthResult> loadCredentials() {
        synchronized (lock) {
            var accessToken = readProperty(ACCESS_TOKEN_KEY);
            var refreshToken = readProperty(REFRESH_TOKEN_KEY);
            var accessTokenValue = readProperty(ID_TOKEN_KEY);
            var expiresInSec = readProperty(EXPIRES_IN_KEY);

            if (StringUtils.isAnyBlank(accessToken, refreshToken, accessTokenValue, expiresInSec)) {
                return Optional.empty();
            }

            // Arguments follow the order LoginThread uses: id-token slot, access token, refresh
            // token, expiry in seconds. parseInt throws NumberFormatException if the stored expiry
            // is not a whole number.
            var authResult = new AuthResult(
                    accessTokenValue,
                    accessToken,
                    refreshToken,
                    Integer.parseInt(expiresInSec));

            return Optional.of(authResult);
        }
    }

    private String readProperty(String key) {
        String value = propertyStore.get(key);
        // Blank text is normalised to null, so isAnyBlank treats missing and empty entries alike.
        return StringUtils.isBlank(value) ? null : value;
    }

    private void writeProperty(String key, String value) {
        propertyStore.put(key, value);
        // Each write is persisted at once, so one save touches the backing store four times.
        propertyStore.persist();
    }
}
