/*
 * Lists the shell versions, each with a label for users, a version string and a key for stored
 * settings, and converts stored text back to a constant. Every constant except AUTO reuses its
 * version string as its property key.
 */
package t3.utils.shell2;

import com.google.common.base.Strings;

import org.pmw.tinylog.Logger;

public enum ShellVersion {
    
    AUTO("Autodetect version", "Auto-detect", "AUTO"),
    VSH("sh-2.4.2", "2.4.2"),
    V50("5.0.x", "version 5.0"),
    V44("4.4.x", "version 4.4"),
    V42("4.2.x", "version 4.2"),
    V40("4.0.x", "version 4.0"),
    V36("3.6.x", "version 3.6");
    
    /**
     * DEFAULT is VSH itself rather than another constant, so comparing either with == matches.
     */
    public static final ShellVersion DEFAULT = VSH;

    
    private final String userString;
    private final String versionString;
    private final String propertyString;
    
    ShellVersion(String userString, String versionString) {

        this(userString, versionString, versionString);
    }
    
    ShellVersion(String userString, String versionString, String propertyString) {
        
        this.userString = userString;
        this.versionString = versionString;
        this.propertyString = propertyString;
    }

    /**
     * Only VSH counts as the new shell, since its user string alone starts with "sh"; AUTO and the
     * numbered versions count as legacy.
     */
    public boolean isLegacyShell() {

        return !this.userString.startsWith("sh");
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

    /**
     * Matches constant names such as "V50", not the stored strings; an unknown name is logged and
     * gives DEFAULT.
     */
    public static ShellVersion getFromValueOrDefault(String value) {

        try {

            return ShellVersion.valueOf(value);

        } catch (IllegalArgumentException ex) {

            Logger.info("Unknown shell version '" + value + "'. Using default bundled shell version");

            return ShellVersion.DEFAULT;
        }
    }

    public static ShellVersion fromPropertyString(String version) {
        
        if (Strings.isNullOrEmpty(version)) {

            return AUTO;
        }
        
        for (ShellVersion v : ShellVersion.values()) {
            
            // Prefix match in declaration order, so "version 4.4.6" gives V44 and "2.4.2" gives
            // VSH; AUTO is skipped here and is the result for empty or unmatched text.
            if (v != AUTO && version.startsWith(v.getPropertyString())) {
                
                return v;
            }
        }
        
        return AUTO;
    }

    public static ShellVersion fromUserString(String version) {

        if (Strings.isNullOrEmpty(version)) {

            return AUTO;
        }

        for (ShellVersion v : ShellVersion.values()) {

            if (v.getUserString().equals(version)) {

                return v;
            }
        }

        return AUTO;
    }
}
