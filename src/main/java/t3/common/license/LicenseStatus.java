package t3.common.license;

import java.util.Objects;

/**
 * What a licence currently allows: a status code from {@link LicenseState} with a title and a
 * short text for dumps and dialogs. "None" (nothing installed) keeps the LICENSE_EXPIRED code,
 * which the activation pages read as "not yet installed or expired", but is not reported as
 * expired so that rankings can tell an absent licence from a lapsed one.
 */
public final class LicenseStatus {
    private final LicenseState statusCode;
    private final String title;
    private final String statusText;
    private final boolean none;

    private LicenseStatus(LicenseState statusCode, String title, String statusText, boolean none) {
        this.statusCode = Objects.requireNonNull(statusCode);
        this.title = title;
        this.statusText = statusText;
        this.none = none;
    }

    public static LicenseStatus valid(String title) {
        return new LicenseStatus(LicenseState.ACTIVE, title, "Valid", false);
    }

    public static LicenseStatus none() {
        return new LicenseStatus(LicenseState.LICENSE_EXPIRED, "No license", "None", true);
    }

    /**
     * The free licence before anyone has signed in.
     */
    public static LicenseStatus noAccount() {
        return new LicenseStatus(LicenseState.LICENSE_EXPIRED, "No account", "Not signed in", true);
    }

    public static LicenseStatus expired(String title) {
        return new LicenseStatus(LicenseState.LICENSE_EXPIRED, title, "Expired", false);
    }

    /**
     * A licence that exists but may not be used, for the reason the code gives.
     */
    public static LicenseStatus denied(LicenseState statusCode, String title) {
        return new LicenseStatus(statusCode, title, statusCode.name(), false);
    }

    public boolean isValid() {
        return statusCode == LicenseState.ACTIVE;
    }

    /**
     * Active and valid mean the same here: the licence may be used right now.
     */
    public boolean isActive() {
        return isValid();
    }

    public boolean isExpired() {
        return !none && statusCode == LicenseState.LICENSE_EXPIRED;
    }

    public boolean isOverUsageLimit() {
        return statusCode == LicenseState.MACHINE_LIMIT_REACHED;
    }

    public boolean hasNoSeat() {
        return statusCode == LicenseState.NO_SEAT;
    }

    public LicenseState getStatusCode() {
        return statusCode;
    }

    public String getTitle() {
        return title;
    }

    public String getStatusText() {
        return statusText;
    }

    @Override
    public String toString() {
        return statusText + " (" + title + ")";
    }
}
