package t3.common.client.connection;

import java.time.Duration;

import t3.common.license.account.AccountLicenseManager;
import t3.common.license.token.AccountToken;
import t3.common.license.token.VerificationStatus;

/**
 * Whether the signed-in account can use the team-sharing service: it holds an account licence
 * whose usage token is valid, and its email address is verified.
 */
public final class ConnectionPanel {
    /**
     * The account licence is asked for again when the last answer is older than this.
     */
    static final Duration MAX_AGE = Duration.ofMinutes(5);

    private ConnectionPanel() {
    }

    /**
     * Refreshes the account licence when the last answer is too old.
     */
    public static void update() {
        AccountLicenseManager.getInstance().refreshIfOlderThan(MAX_AGE);
    }

    public static boolean isConnected() {
        AccountToken token = AccountLicenseManager.getInstance().getUsageToken();
        return token != null && !token.isExpired() && token.getVerificationStatus() == VerificationStatus.VERIFIED;
    }

    public static boolean isActive() {
        return isConnected();
    }

    public static boolean isEmailVerified() {
        AccountToken token = AccountLicenseManager.getInstance().getUsageToken();
        return token != null && token.getVerificationStatus() == VerificationStatus.VERIFIED;
    }
}
