package t3.common.license.profile;

import java.time.Instant;

import t3.auth.SessionManager;
import t3.common.license.account.AccessManagerLicense;

/**
 * Builds the Access Manager licence from the claims SessionManager read out of the token it holds.
 */
public class UserProfileBuilder {
    private String email;
    private String givenName;
    private String familyName;
    private Instant expiry;

    public UserProfileBuilder withEmail(String email) {
        this.email = email;
        return this;
    }

    public UserProfileBuilder withGivenName(String givenName) {
        this.givenName = givenName;
        return this;
    }

    public UserProfileBuilder withFamilyName(String familyName) {
        this.familyName = familyName;
        return this;
    }

    public UserProfileBuilder withExpiry(Instant expiry) {
        this.expiry = expiry;
        return this;
    }

    public AccessManagerLicense build() {
        var credentials = SessionManager.getInstance().getCredentials();
        String token = credentials == null ? null : credentials.getAccessToken();
        return new AccessManagerLicense(email, givenName, familyName, expiry, token);
    }
}
