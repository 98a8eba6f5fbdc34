package t3.common.config.settings;

import t3.utils.LicenseChecker;

/**
 * Limits that apply to demo builds.
 */
public final class Settings {

    private Settings() {
    }

    /**
     * Demo builds migrate only a sample of each collection.
     */
    public static boolean isRecordLimitEnabled() {
        return LicenseChecker.getInstance().isDemo();
    }
}
