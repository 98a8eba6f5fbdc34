/*
 * Holds the application version together with a start and an end instant, all fixed at
 * construction. The create factory reads the version and build date from LicenseChecker, using the
 * build date as the start and the current clock time as the end.
 */
package t3.common.license;

import java.time.Instant;

import t3.common.license.version.VersionInfo;
import t3.utils.LicenseChecker;
import t3.utils.connman.version.AppVersion;
import t3.utils.time.Clock;

public class LicenseContext {
    private final AppVersion version;
    private final Instant startDate;
    private final Instant endDate;

    public LicenseContext(int majorVersion, int minorVersion, int patchVersion, Instant startDate, Instant endDate) {
        this(AppVersion.of(majorVersion, minorVersion, patchVersion), startDate, endDate);
    }

    public LicenseContext(AppVersion version, Instant startDate, Instant endDate) {
        this.version = version;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * The end date is the moment of this call, so each call gives a context with a later end.
     */
    public static LicenseContext create() {
        VersionInfo version = LicenseChecker.getVersionInfo();
        Instant endDate = Clock.now();

        return new LicenseContext(version.getMajorVersion(), version.getMinorVersion(), version.getPatchVersion(), version.getBuildDate(), endDate);
    }

    public AppVersion getVersion() {
        return this.version;
    }

    public Instant getStartDate() {
        return this.startDate;
    }

    public Instant getEndDate() {
        return this.endDate;
    }
}
