/*
 * Gates every registry policy read behind three checks evaluated left to right: a non-null value
 * name, a Windows host, then the license. The license checker is therefore consulted only on
 * Windows and only when a name is given. When all checks pass, the read goes unchanged to
 * RegistryPolicyReader, and its null for a missing or blank value is returned as is; the four read
 * methods differ only in value type.
 */
package t3.utils.winreg;

import org.apache.commons.lang3.SystemUtils;

import t3.utils.LicenseChecker;

/**
 * Reads policy values from the Windows registry. Values are only read on Windows
 * and when the license allows it; otherwise null is returned.
 */
public class PolicyLookup {

    protected static boolean isPolicyAllowed() {
        return LicenseChecker.getInstance().allowsPolicies();
    }

    protected static boolean isWindows() {
        return SystemUtils.IS_OS_WINDOWS;
    }

    public static String readString(String valueName) {
        if (valueName != null && isWindows() && isPolicyAllowed()) {
            return RegistryPolicyReader.readString(valueName);
        }
        return null;
    }

    public static String readStringArray(String valueName) {
        if (valueName != null && isWindows() && isPolicyAllowed()) {
            return RegistryPolicyReader.readStringArray(valueName);
        }
        return null;
    }

    public static Boolean readBoolean(String valueName) {
        if (valueName != null && isWindows() && isPolicyAllowed()) {
            return RegistryPolicyReader.readBoolean(valueName);
        }
        return null;
    }

    public static Integer readInt(String valueName) {
        if (valueName != null && isWindows() && isPolicyAllowed()) {
            return RegistryPolicyReader.readInt(valueName);
        }
        return null;
    }

}
