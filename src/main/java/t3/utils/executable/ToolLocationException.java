package t3.utils.executable;

import com.google.common.base.Strings;

public class ToolLocationException extends Exception {
    private final LocationType locationType;
    private final String path;

    /**
     * Creates a new ToolLocationException object.
     *
     * @param locationType the type of location being resolved when the error occurred
     * @param message      the error message
     */
    public ToolLocationException(LocationType locationType, String message) {
        this(locationType, null, message);
    }

    /**
     * Creates a new ToolLocationException object.
     *
     * @param locationType the type of location being resolved when the error occurred
     * @param path         the absolute path of the executable at the given location
     * @param message      the error message
     */
    public ToolLocationException(LocationType locationType, String path, String message) {
        super(message);
        this.locationType = locationType;
        // The path is stored trimmed and never null, so getPath returns "" when none was given.
        this.path = Strings.nullToEmpty(path).trim();
    }

    /**
     * Creates a new ToolLocationException object.
     *
     * @param locationType the type of location being resolved when the error occurred
     * @param path         the absolute path of the executable at the given location
     * @param message      the error message
     * @param cause        the nested exception
     */
    public ToolLocationException(LocationType locationType, String path, String message, Throwable cause) {
        super(message, cause);
        this.locationType = locationType;
        this.path = Strings.nullToEmpty(path).trim();
    }

    public LocationType getLocationType() {
        return locationType;
    }

    public String getPath() {
        return path;
    }
}
