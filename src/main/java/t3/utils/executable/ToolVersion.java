package t3.utils.executable;

import com.google.common.base.Strings;

import org.pmw.tinylog.Logger;

/**
 * Represents the selected version option.
 *
 * @see ToolLocation#getVersion()
 */
public enum ToolVersion {
    AUTO("Autodetect version", "Auto-detect", "AUTO"),
    V1009("100.9.x", "version 100.9"),
    V1005("100.5.x", "version 100.5"),
    V1003("100.3.x", "version 100.3"),
    V42("4.2.x", "version 4.2"),
    V40("4.0.x", "version 4.0"),
    V36("3.6.x", "version 3.6");

    /**
     * DEFAULT is an alias, so equals(DEFAULT) is true for V1009.
     */
    public static final ToolVersion DEFAULT = ToolVersion.V1009;
    private final String userString;
    private final String versionString;
    private final String propertyString;

    /**
     * @param userString     this value is displayed to the GUI...
     * @param versionString  ...while {@link ToolLocation#getVersionString()} returns this value
     */
    ToolVersion(String userString, String versionString) {
        // The two-argument form stores versionString as the property string too, e.g. "version
        // 4.2".
        this(userString, versionString, versionString);
    }

    /**
     * @param userString     this value is displayed to the GUI...
     * @param versionString  ...while {@link ToolLocation#getVersionString()} returns this value
     * @param propertyString this value is used in the stored preferences, independent of {@link #userString} and {@link #versionString}
     */
    ToolVersion(String userString, String versionString, String propertyString) {
        this.userString = userString;
        this.versionString = versionString;
        this.propertyString = propertyString;
    }

    public String getUserString() {
        return userString;
    }

    public String getVersionString() {
        return versionString;
    }

    public String getPropertyString() {
        return propertyString;
    }

    public static ToolVersion getFromValueOrDefault(String value) {
        try {
            // valueOf takes a constant name such as "V42"; it throws NullPointerException, not the
            // caught exception, for null.
            return ToolVersion.valueOf(value);
        }
        catch (IllegalArgumentException e) {
            Logger.info("Unknown tool version '" + value + "'. " +
                    "Using default bundled shell version");
            return DEFAULT;
        }
    }

    /**
     * @return the {@link ToolVersion} that match the specified property string, or {@link #AUTO}
     * if the string is null or empty or does not match a property string
     */
    public static ToolVersion fromPropertyString(String text) {
        if (Strings.isNullOrEmpty(text)) {
            return AUTO;
        }
        for (ToolVersion version : values()) {
            // Prefix matching, so "version 100.9.1" maps to V1009. No property string here is a
            // prefix of another.
            if (version != AUTO && text.startsWith(version.getPropertyString())) {
                return version;
            }
        }
        return AUTO;
    }

    /**
     * @return the {@link ToolVersion} that match the specified text, or {@link #AUTO}
     * if the string is null or empty or does not match a user string
     */
    public static ToolVersion fromUserString(String userString) {
        if (Strings.isNullOrEmpty(userString)) {
            return AUTO;
        }
        for (ToolVersion version : values()) {
            // Exact match on the GUI label, e.g. "4.2.x" gives V42.
            if (version.getUserString().equals(userString)) {
                return version;
            }
        }
        return AUTO;
    }

}
