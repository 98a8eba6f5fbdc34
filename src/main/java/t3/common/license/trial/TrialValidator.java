package t3.common.license.trial;

import t3.common.license.version.VersionInfo;
import t3.utils.connman.version.AppVersion;
import t3.utils.properties.AppSettings;

/**
 * Decides whether a reactivated trial may start: only after the user updated from an older major
 * or minor version, not on a fresh installation or a patch release.
 */
public class TrialValidator {
    private final VersionInfo product;

    public TrialValidator(VersionInfo product) {
        this.product = product;
    }

    public boolean canActivate() {
        AppVersion lastVersion = AppSettings.getInstance().getLastVersion();
        if (lastVersion == null) {
            return false;
        }
        AppVersion last = AppVersion.of(lastVersion.getMajor(), lastVersion.getMinor());
        AppVersion current = AppVersion.of(product.getMajorVersion(), product.getMinorVersion());
        return last.isLowerThan(current);
    }
}
