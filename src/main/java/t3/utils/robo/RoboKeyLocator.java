package t3.utils.robo;

import t3.utils.Platform;
import t3.utils.winreg.RegistryPolicyReader;

/**
 * Finds a licence key the organisation's administrator provided: the LicenseKey value of the
 * product's policy key in the Windows registry. Other systems have no such place.
 */
public final class RoboKeyLocator {
    static final String POLICY_VALUE = "LicenseKey";

    private RoboKeyLocator() {
    }

    /**
     * @return the provided key, or null when there is none
     */
    public static String findKey() {
        if (!Platform.isWindows()) {
            return null;
        }
        String key = RegistryPolicyReader.readString(POLICY_VALUE);
        return key == null || key.isBlank() ? null : key.trim();
    }
}
