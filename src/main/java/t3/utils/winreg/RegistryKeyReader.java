/*
 * Reads single values under one registry hive fixed at construction and turns every failure into
 * null: any exception from the Advapi32Util call, a missing key or value for example, is caught.
 * Empty or whitespace-only strings also become null, while non-blank strings come back untrimmed.
 * Booleans are read as integer values, where zero means false and anything else true.
 */
package t3.utils.winreg;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

class RegistryKeyReader {

    private final WinReg.HKEY hive;


    public RegistryKeyReader(WinReg.HKEY hive) {
        this.hive = hive;
    }

    public String readString(String keyPath, String valueName) {
        try {
            String value = Advapi32Util.registryGetStringValue(hive, keyPath, valueName);
            return value.trim().isEmpty() ? null : value;
        } catch (Exception e) {
            return null;
        }
    }

    // Multi-string value joined into a single string
    public String readStringArray(String keyPath, String valueName) {
        try {
            // The parts are joined with no separator, so ["a", "b"] gives "ab".
            String value = String.join("", Advapi32Util.registryGetStringArray(hive, keyPath, valueName));
            return value.trim().isEmpty() ? null : value;
        } catch (Exception e) {
            return null;
        }
    }

    public Boolean readBoolean(String keyPath, String valueName) {
        try {
            return Advapi32Util.registryGetIntValue(hive, keyPath, valueName) != 0;
        } catch (Exception e) {
            return null;
        }
    }

    public Integer readInt(String keyPath, String valueName) {
        try {
            return Advapi32Util.registryGetIntValue(hive, keyPath, valueName);
        } catch (Exception e) {
            return null;
        }
    }
}
