package t3.common.license.trial;

import java.time.LocalDate;
import java.util.EnumSet;

import t3.common.license.LicenseState;
import t3.common.license.LicenseStatus;
import t3.common.license.LicenseVisitor;
import t3.common.license.LicenseEdition;
import t3.utils.Edition;
import t3.utils.connman.version.AppVersion;

/**
 * A full product trial as TrialStorage recorded it: installed for one app version, running from
 * its start to its end date unless the user switched it off. "Today" is the day the licence
 * context was made, so one decision sees one date throughout.
 */
public final class TrialStatus implements LicenseEdition {
    private final Edition edition;
    private final AppVersion version;
    private final LocalDate startDate;
    private final LocalDate endDate;
    private final boolean enabled;
    private final boolean extended;
    private final boolean legacyRecord;
    private final LocalDate today;

    TrialStatus(Edition edition, AppVersion version, LocalDate startDate, LocalDate endDate, boolean enabled,
                boolean extended, boolean legacyRecord, LocalDate today) {
        this.edition = edition;
        this.version = version;
        this.startDate = startDate;
        this.endDate = endDate;
        this.enabled = enabled;
        this.extended = extended;
        this.legacyRecord = legacyRecord;
        this.today = today;
    }

    public boolean hasEnded() {
        return !today.isBefore(endDate);
    }

    /**
     * The user switched the trial off; it can be switched on again until it ends.
     */
    public boolean isDeactivated() {
        return !enabled;
    }

    public boolean isRunning() {
        return enabled && !hasEnded();
    }

    @Override
    public boolean isExpired() {
        return hasEnded();
    }

    /**
     * A trial granted again after an update to a newer version.
     */
    public boolean isExtended() {
        return extended;
    }

    /**
     * Whether a reactivated trial may be granted for the given version: only when this trial was
     * recorded for an older major or minor version.
     */
    public boolean isValidFor(AppVersion appVersion) {
        AppVersion recorded = AppVersion.of(version.getMajor(), version.getMinor());
        return recorded.isLowerThan(AppVersion.of(appVersion.getMajor(), appVersion.getMinor()));
    }

    /**
     * Records written by older versions hold only a start date; persisting rewrites them with
     * their end date.
     */
    public boolean needsRefresh() {
        return legacyRecord;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public LocalDate getTrialEndDate() {
        return endDate;
    }

    @Override
    public LicenseStatus getStatus() {
        if (hasEnded()) {
            return LicenseStatus.expired(getDisplayName());
        }
        if (!enabled) {
            return LicenseStatus.denied(LicenseState.DISABLED_BY_USER, getDisplayName());
        }
        return LicenseStatus.valid(getDisplayName());
    }

    @Override
    public boolean isTrial() {
        return true;
    }

    @Override
    public EnumSet<Edition> getEditions() {
        return EnumSet.of(edition);
    }

    @Override
    public String getName() {
        return "TRIAL";
    }

    @Override
    public String getDisplayName() {
        return "Full Product Trial";
    }

    @Override
    public String getDisplayInfoString() {
        return getDisplayName() + " until " + endDate;
    }

    @Override
    public String toCrashReportEditionFieldText() {
        return "trial";
    }

    @Override
    @SuppressWarnings("unchecked")
    public <R> R accept(LicenseVisitor visitor) {
        return (R) visitor.visit(this);
    }
}
