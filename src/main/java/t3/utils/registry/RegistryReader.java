package t3.utils.registry;

import t3.utils.winreg.RegistryPolicyReader;

/**
 * Reads settings an administrator deployed under the product's policy key in the Windows
 * registry (current user first, then local machine).
 */
public final class RegistryReader {

    private RegistryReader() {
    }

    /**
     * @return the value, or null when no hive holds it
     */
    public static String readValue(String valueName) {
        return RegistryPolicyReader.readString(valueName);
    }
}
