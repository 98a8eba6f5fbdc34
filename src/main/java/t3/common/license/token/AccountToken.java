package t3.common.license.token;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;

/**
 * The usage token the licence server issues with an account licence. The licence may be used
 * while the token is valid; the program refreshes it in the background and counts failed
 * refreshes so the licence card can explain an expiring token.
 */
public final class AccountToken implements LicenseRecord {
    /**
     * A token this close to its expiry is reported as expiring soon.
     */
    static final Duration EXPIRING_SOON = Duration.ofDays(3);

    private final Instant expiry;
    private final int refreshFailureCount;
    private final VerificationStatus verificationStatus;
    private final Clock clock;

    public AccountToken(Instant expiry, int refreshFailureCount, VerificationStatus verificationStatus, Clock clock) {
        this.expiry = expiry;
        this.refreshFailureCount = refreshFailureCount;
        this.verificationStatus = verificationStatus;
        this.clock = clock;
    }

    /**
     * Negative once the token has expired.
     */
    public Duration getTimeToExpiry() {
        return Duration.between(clock.instant(), expiry);
    }

    public boolean isExpired() {
        return getTimeToExpiry().isNegative();
    }

    public boolean isExpiringSoon() {
        return getTimeToExpiry().compareTo(EXPIRING_SOON) < 0;
    }

    public int getRefreshFailureCount() {
        return refreshFailureCount;
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        return verificationStatus;
    }
}
