package t3.common.license.store;

import t3.common.license.LicenseContext;
import t3.common.license.LicenseEdition;
import t3.common.license.RoboLicense;
import t3.common.license.account.AccountLicenseManager;
import t3.common.license.standalone.StandaloneStorage;
import t3.common.license.token.LicenseRecord;

/**
 * The licence of the community product variant. There a licence key can be provided by the
 * administrator (read at start-up, never stored by the program); without an accepted key the
 * community licence applies, which needs a signed-in account.
 */
public final class LicenseStore {
    private static final LicenseStore INSTANCE = new LicenseStore();

    private volatile LicenseEdition appliedLicense = LicenseEdition.NONE;

    private LicenseStore() {
    }

    public static LicenseStore getInstance() {
        return INSTANCE;
    }

    /**
     * Asks the licence server about the key; only a licence it accepts replaces the community one.
     */
    public boolean applyKey(String keyText) {
        LicenseEdition license = new StandaloneStorage(LicenseContext.create(), "provided").lookup(keyText);
        if (license.getStatus().isValid()) {
            appliedLicense = license;
            return true;
        }
        return false;
    }

    public LicenseEdition getLicense() {
        LicenseEdition applied = appliedLicense;
        return applied.isNone() ? RoboLicense.INSTANCE : applied;
    }

    /**
     * The record of the active account licence, or null without one.
     */
    public LicenseRecord getActiveLicense() {
        return AccountLicenseManager.getInstance().getUsageToken();
    }
}
