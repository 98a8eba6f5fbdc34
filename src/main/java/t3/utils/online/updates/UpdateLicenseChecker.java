package t3.utils.online.updates;

import java.time.LocalDate;

import t3.common.license.LicenseEdition;
import t3.common.license.StandardLicense;
import t3.common.license.standalone.LicenseDetails;
import t3.utils.LicenseChecker;
import t3.utils.settings.prefs.UpdatePreferences;

/**
 * Decides what the licence in force means for updates: whether to look for them at all, whether
 * a registered licence still covers new versions, and whether the user gets the non-commercial
 * update dialogs (which allow only a few postponements).
 */
public class UpdateLicenseChecker {
    private final String updatesUrl;

    public UpdateLicenseChecker(String updatesUrl) {
        this.updatesUrl = updatesUrl;
    }

    /**
     * Updates are looked for when an update server is known, the organisation allows updates and
     * a valid licence is in force.
     */
    public boolean isUpdateAllowed() {
        return updatesUrl != null && !updatesUrl.isBlank()
                && UpdatePreferences.getInstance().canUpdate()
                && LicenseChecker.isLicenseValid();
    }

    /**
     * A subscription covers every version while it runs; a perpetual licence covers the versions
     * released until its update period ends.
     */
    public boolean coversUpdate(LicenseDetails license) {
        return !LocalDate.now().isAfter(license.getExpiryDate());
    }

    /**
     * Users without a bought or assigned licence (free licence, trial, none) are non-commercial.
     */
    public boolean isNonCommercial() {
        LicenseEdition license = LicenseChecker.getLicense();
        return !(license instanceof StandardLicense);
    }
}
