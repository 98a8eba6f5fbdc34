package t3.common.license.account;

import java.io.IOException;
import java.time.Instant;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.pmw.tinylog.Logger;

import t3.auth.access.AccessManagerSettings;
import t3.auth.access.EndpointConfig;
import t3.common.license.LicenseState;
import t3.common.license.LicenseStatus;
import t3.common.license.LicenseVisitor;
import t3.common.license.StandardLicense;
import t3.common.licensing.types.LicenseVariant;
import t3.common.rest.RestClient;
import t3.utils.Edition;
import t3.utils.FeatureFlags;

/**
 * The licence an organisation grants through its Access Manager: the signed-in user's profile,
 * taken from the Access Manager's token. The token is only decoded locally, so the licence is
 * valid only while the Access Manager is switched on, the token has not expired and the Access
 * Manager itself accepts the token (asked once per token and session).
 */
public final class AccessManagerLicense implements StandardLicense, LicenseVariant {
    private static final Map<String, Boolean> ACCEPTED_TOKENS = new ConcurrentHashMap<>();

    private final String email;
    private final String givenName;
    private final String familyName;
    private final Instant expiry;
    private final String accessToken;

    public AccessManagerLicense(String email, String givenName, String familyName, Instant expiry, String accessToken) {
        this.email = email;
        this.givenName = givenName;
        this.familyName = familyName;
        this.expiry = expiry;
        this.accessToken = accessToken;
    }

    @Override
    public LicenseStatus getStatus() {
        if (!FeatureFlags.ACCESS_MANAGER.isEnabled() || !AccessManagerSettings.getInstance().isEnabled()) {
            return LicenseStatus.denied(LicenseState.USAGE_DENIED_UNKNOWN_REASON, getDisplayName());
        }
        if (expiry == null || Instant.now().isAfter(expiry)) {
            return LicenseStatus.expired(getDisplayName());
        }
        if (!isAcceptedByAccessManager(accessToken)) {
            return LicenseStatus.denied(LicenseState.USAGE_DENIED_UNKNOWN_REASON, getDisplayName());
        }
        return LicenseStatus.valid(getDisplayName());
    }

    private static boolean isAcceptedByAccessManager(String token) {
        if (token == null) {
            return false;
        }
        Boolean known = ACCEPTED_TOKENS.get(token);
        if (known != null) {
            return known;
        }
        EndpointConfig endpoint = EndpointConfig.getInstance();
        if (!endpoint.applyEndpoint()) {
            return false;
        }
        try {
            int status = RestClient.createDefault().get(endpoint.getUserProjectsUri()).bearerToken(token).execute().getStatusCode();
            boolean accepted = status == 200;
            ACCEPTED_TOKENS.put(token, accepted);
            return accepted;
        } catch (IOException e) {
            Logger.warn("Access Manager not reachable: {}", e.getMessage());
            return false;
        }
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return givenName;
    }

    public String getLastName() {
        return familyName;
    }

    public Instant getExpiry() {
        return expiry;
    }

    @Override
    public boolean isSignedIn() {
        return true;
    }

    @Override
    public EnumSet<Edition> getEditions() {
        return EnumSet.of(Edition.ENTERPRISE);
    }

    @Override
    public String getName() {
        return "ACCESS_MANAGER_LICENSE";
    }

    @Override
    public String getDisplayName() {
        return Edition.ENTERPRISE.getFullAppName() + " (Access Manager)";
    }

    @Override
    public String getDisplayInfoString() {
        return givenName + " " + familyName + " <" + email + ">";
    }

    @Override
    public String toCrashReportEditionFieldText() {
        return "access-manager";
    }

    @Override
    @SuppressWarnings("unchecked")
    public <R> R accept(LicenseVisitor visitor) {
        return (R) visitor.visit(this);
    }
}
