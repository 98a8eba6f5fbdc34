/*
 * Signals that a shell executable could not be found or prepared, carrying which location type
 * failed and the path involved.
 */
package t3.utils.shell2;

import com.google.common.base.Strings;

public class ShellException extends Exception {

    private final DriverLocationType type;
    private final String shellPath;

    public ShellException(DriverLocationType type, String message) {

        this(type, null, message);
    }

    public ShellException(DriverLocationType type, String shellPath, String message) {

        super(message);
        this.type = type;
        // A null path is stored as an empty string and surrounding spaces are trimmed, so
        // getShellPath never returns null.
        this.shellPath = Strings.nullToEmpty(shellPath).trim();
    }

    public ShellException(DriverLocationType type, String shellPath, String message, Throwable cause) {

        super(message, cause);
        this.type = type;
        this.shellPath = Strings.nullToEmpty(shellPath).trim();
    }

    public DriverLocationType getType() {

        return type;
    }

    public String getShellPath() {
        return shellPath;
    }
}
