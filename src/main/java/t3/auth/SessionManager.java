/*
 * Holds the current sign-in result for the process and answers profile questions from the access
 * token's claims. Credentials arrive through setCredentials and are written to TokenStore by
 * saveCredentials. Of the getters, only getUserProfile reads them back from the store, and only
 * when nothing usable is held. isLoggedOut is the shared test that getUserProfile, getEmail and
 * getFullName run before decoding the token.
 */
package t3.auth;

import java.time.Instant;
import java.util.Optional;

import t3.auth.access.TokenStore;
import t3.common.oidc.AuthResult;
import t3.common.license.LicenseEdition;
import t3.common.license.profile.UserProfileBuilder;

public class SessionManager {

    public static SessionManager instance;

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * Fetched when the singleton is constructed, so the store is opened on the first getInstance
     * call.
     */
    private final TokenStore tokenStore = TokenStore.getInstance();

    private AuthResult credentials;

    public AuthResult getCredentials() {
        return credentials;
    }

    public void setCredentials(AuthResult credentials) {
        this.credentials = credentials;
    }

    public void saveCredentials() {
        tokenStore.saveCredentials(credentials);
    }

    /**
     * When nothing usable is held, stored tokens are loaded and adopted first;
     * LicenseEdition.NONE comes back only when the store has none.
     */
    public LicenseEdition getUserProfile() {
        if (isLoggedOut()) {
            var creds = loadStoredCredentials();
            if (creds.isEmpty()) {
                return LicenseEdition.NONE;
            } else {
                setCredentials(creds.get());
            }
        }


        // At this point credentials are non-null and not an error, either because they were
        // already held or because they were just adopted from the store.
        JwtClaims jwtCodec = new JwtClaims(credentials.getAccessToken());
        var email = jwtCodec.getEmail();
        var givenName = jwtCodec.getGivenName();
        var familyName  = jwtCodec.getFamilyName();
        var expiry = jwtCodec.getExpiry();

        return new UserProfileBuilder()
                .withEmail(email)
                .withGivenName(givenName)
                .withFamilyName(familyName)
                .withExpiry(expiry)
                .build();
    }

    private Optional<AuthResult> loadStoredCredentials() {
        return tokenStore.loadCredentials();
    }

    public String getEmail() {
        // Unlike getUserProfile, these getters do not consult the store; they return an empty
        // string when signed out.
        if (isLoggedOut()) {
            return "";
        }

        JwtClaims jwtCodec = new JwtClaims(credentials.getAccessToken());
        return jwtCodec.getEmail();
    }

    public String getFullName() {
        if (isLoggedOut()) {
            return "";
        }

        JwtClaims jwtCodec = new JwtClaims(credentials.getAccessToken());
        return jwtCodec.getGivenName() + " " + jwtCodec.getFamilyName();
    }

    public boolean isLoggedOut() {
        return credentials == null || credentials.isError();
    }
}
