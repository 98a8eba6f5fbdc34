/*
 * Looks up one fixed policy key, first under HKEY_CURRENT_USER and then under HKEY_LOCAL_MACHINE,
 * and returns the first non-null result, so a per-user value wins over a machine-wide one. Because
 * the key reader turns blank strings and failures into null, a blank or unreadable user value
 * falls through to the machine hive. Null comes back when neither hive yields a value.
 */
package t3.utils.winreg;

import com.sun.jna.platform.win32.WinReg;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;

public class RegistryPolicyReader {
    private static final List<WinReg.HKEY> hives = List.of(WinReg.HKEY_CURRENT_USER, WinReg.HKEY_LOCAL_MACHINE);
    private static final String policyPath = "SOFTWARE\\Policies\\ExampleVendor\\ExampleApp";

    public static String readString(String valueName) {
        return queryHives(reader -> reader.readString(policyPath, valueName));
    }

    // Multi-string value joined into a single string
    public static String readStringArray(String valueName) {
        return queryHives(reader -> reader.readStringArray(policyPath, valueName));
    }

    public static Boolean readBoolean(String valueName) {
        return queryHives(reader -> reader.readBoolean(policyPath, valueName));
    }

    public static Integer readInt(String valueName) {
        return queryHives(reader -> reader.readInt(policyPath, valueName));
    }

    private static <T> T queryHives(Function<RegistryKeyReader, T> query) {
        // Builds a new key reader for each hive on every call. The stream is lazy, so the machine
        // hive is not read once the user hive gives a value.
        return hives.stream().map(hive -> query.apply(new RegistryKeyReader(hive)))
                .filter(Objects::nonNull).findFirst()
                .orElse(null);
    }
}
