package t3.common.license.account;

import java.io.IOException;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.Optional;
import java.util.Properties;

import com.google.gson.JsonObject;

import org.pmw.tinylog.Logger;

import t3.common.auth.AccountDetails;
import t3.common.auth.AuthManager;
import t3.common.license.LicenseContext;
import t3.common.license.LicenseEdition;
import t3.common.license.LicenseFiles;
import t3.common.license.client.LicenseServerClient;
import t3.common.license.client.NotLoggedInException;
import t3.common.license.token.AccountToken;
import t3.common.license.token.VerificationStatus;

/**
 * The licence of the signed-in account. Its terms and usage token come from the licence server and
 * live only in memory; what is kept on disk is the count of failed refreshes, which the licence
 * card reports. Without a signed-in account, or when the server has not granted a licence, there
 * is none.
 */
public class AccountLicenseManager {
    private static final String FILE = "account";
    private static final AccountLicenseManager INSTANCE = new AccountLicenseManager();

    private JsonObject terms;
    private Instant tokenExpiry;
    private VerificationStatus verificationStatus = VerificationStatus.NOT_VERIFIED;
    private int refreshFailureCount;
    private boolean fetched;
    private Instant lastRefresh = Instant.EPOCH;

    private AccountLicenseManager() {
        String failures = LicenseFiles.load(FILE).getProperty("refreshFailures", "0");
        try {
            refreshFailureCount = Integer.parseInt(failures);
        } catch (NumberFormatException e) {
            refreshFailureCount = 0;
        }
    }

    public static AccountLicenseManager getInstance() {
        return INSTANCE;
    }

    public synchronized LicenseEdition getLicense() {
        if (!AuthManager.INSTANCE.isAuthenticated()) {
            return LicenseEdition.NONE;
        }
        if (!fetched) {
            refresh();
        }
        if (terms == null) {
            return LicenseEdition.NONE;
        }
        try {
            return AccountLicense.fromTerms(terms, getUsageToken(), LicenseContext.create());
        } catch (RuntimeException e) {
            Logger.warn(e, "Unusable account license terms");
            return LicenseEdition.NONE;
        }
    }

    /**
     * Asks the licence server again for the account's licence and a fresh usage token. A failed
     * refresh keeps the previous answer and is counted.
     */
    public synchronized void refresh() {
        fetched = true;
        lastRefresh = Instant.now();
        if (!AuthManager.INSTANCE.isAuthenticated()) {
            terms = null;
            return;
        }
        try {
            Optional<JsonObject> answer = new LicenseServerClient().fetchAccountLicense();
            terms = answer.orElse(null);
            if (terms != null) {
                tokenExpiry = terms.has("usageTokenExpiry")
                        ? Instant.parse(terms.get("usageTokenExpiry").getAsString())
                        : Instant.EPOCH;
                verificationStatus = terms.has("emailVerification")
                        ? VerificationStatus.valueOf(terms.get("emailVerification").getAsString())
                        : VerificationStatus.NOT_VERIFIED;
            }
            refreshFailureCount = 0;
        } catch (IOException | NotLoggedInException | RuntimeException e) {
            Logger.warn("Account license refresh failed: {}", e.getMessage());
            refreshFailureCount++;
        }
        persist();
    }

    public synchronized void refreshIfOlderThan(Duration maxAge) {
        if (!fetched || lastRefresh.plus(maxAge).isBefore(Instant.now())) {
            refresh();
        }
    }

    /**
     * @return the usage token of the account licence, or null when there is no account licence
     */
    public synchronized AccountToken getUsageToken() {
        if (terms == null) {
            return null;
        }
        return new AccountToken(tokenExpiry, refreshFailureCount, verificationStatus, Clock.systemUTC());
    }

    public String getFirstName() {
        String[] names = splitName();
        return names[0];
    }

    public String getLastName() {
        String[] names = splitName();
        return names[1];
    }

    private String[] splitName() {
        AccountDetails details = AuthManager.INSTANCE.getAccountDetails();
        String name = details == null || details.getUserName() == null ? "" : details.getUserName().trim();
        int space = name.indexOf(' ');
        return space < 0 ? new String[]{name, ""} : new String[]{name.substring(0, space), name.substring(space + 1)};
    }

    public synchronized void persist() {
        Properties properties = new Properties();
        properties.setProperty("refreshFailures", Integer.toString(refreshFailureCount));
        try {
            LicenseFiles.store(FILE, properties);
        } catch (IOException e) {
            Logger.warn(e, "Could not store the account license state");
        }
    }

    /**
     * Forgets the account licence, as after signing out.
     */
    public synchronized void flush() {
        terms = null;
        tokenExpiry = null;
        fetched = false;
        refreshFailureCount = 0;
        LicenseFiles.delete(FILE);
    }
}
