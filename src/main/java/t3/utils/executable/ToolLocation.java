package t3.utils.executable;

import com.google.common.base.Strings;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * Represents a tool location. This is the place where the application will search for a certain tool.
 * Subclasses represent a specific tool location "strategy", such as "locate bundled".
 * <p/>
 * Instances of this class and its subclasses must be immutable.
 */
public abstract class ToolLocation {

    /**
     * The name of the executable this tool location is querying.
     */
    protected final String executableName;

    /**
     * Specifies which locator is being used to locate {@link t3.utils.executable.ToolLocation}s.
     */
    protected final LocationType locationType;

    /**
     * The version of the tool that will be shipped with the app.
     * <p>
     * Must not be null.
     */
    private final ToolVersion version;

    /**
     * Creates a new ToolLocation object.
     *
     * @param executableName the name of the executable this tool location is querying.
     * @param locationType   the type of this tool location.
     * @param version        the version of the tool that will be shipped with the app. Defaults to {@link ToolVersion#AUTO} if null.
     */
    protected ToolLocation(String executableName, LocationType locationType, ToolVersion version) {
        this.executableName = Objects.requireNonNull(executableName);
        // A null version becomes AUTO, so getVersionString, hashCode and getSignature never see a
        // null version.
        this.version = version != null ? version : ToolVersion.AUTO;
        // locationType is not null-checked, but hashCode and getKey dereference it, so passing
        // null fails later rather than here.
        this.locationType = locationType;
    }

    /**
     * @return name of the executable
     * @see #getExecutablePath
     */
    public String getExecutableName() {
        return executableName;
    }

    /**
     * Checks whether this location can be resolved. Does not verify the validity of the executable!
     *
     * @return true if this location can be resolved, false otherwise.
     */
    public boolean isAvailable() {
        // The base class is never available; only BundledLocation overrides this, so
        // user-specified and on-path locations report false here.
        return false;
    }

    /**
     * @return the version string of this location's tool version
     */
    public String getVersionString() {
        return version.getVersionString();
    }

    /**
     * @return the version of the tool that will be shipped with the app
     */
    public ToolVersion getVersion() {
        return version;
    }

    public LocationType getLocationType() {
        return locationType;
    }

    /**
     * @return the path to the tool executable, or an empty string if no valid executable path is defined.
     */
    public abstract String getExecutablePath();

    /**
     * Resolves the executable to an absolute path.
     *
     * @return the absolute path. Never null.
     * @throws ToolLocationException if the executable cannot be resolved
     */
    public abstract String resolveExecutable() throws ToolLocationException;

    /**
     * @deprecated use properties key instead
     */
    @Deprecated
    public static String makeKey(String spec, LocationType locType) {
        // Example: spec "mongo" with BUNDLED gives "mongo:bundled".
        return spec + ':' + locType.getPropertiesKey();
    }

    /**
     * @return a value used to distinguish locations. Having different {@link #getVersion()} or explicit paths, etc.
     * does not affect the key. This should only be used to determine which locator strategy is being used.
     * @deprecated use properties key instead
     */
    @Deprecated
    public final String getKey() {
        // Version and path are left out, so two bundled locations with different versions share
        // the same key.
        return makeKey(executableName, locationType);
    }

    /**
     * @return the display name of this location in the GUI
     */
    public abstract String getDisplayName();

    @Override
    public String toString() {
        // Show something useful on the screen.
        return executableName;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Exact class match keeps equals symmetric with subclasses that add fields, such as
        // UserSpecifiedLocation.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        ToolLocation other = (ToolLocation) obj;

        if (!executableName.equals(other.executableName)) {
            return false;
        }

        if (locationType != other.locationType) {
            return false;
        }

        // Enum constants are singletons, so identity comparison is enough for version and
        // locationType.
        return version == other.version;

    }

    @Override
    public int hashCode() {
        // Must stay consistent with equals: same three fields, combined with the usual 31
        // multiplier.
        int hashCode = executableName.hashCode();
        hashCode = 31 * hashCode + locationType.hashCode();
        hashCode = 31 * hashCode + version.hashCode();
        return hashCode;
    }

    /**
     * @return a signature string for this location, that includes things like a path, the executable, etc.
     */
    public String getSignature() {
        // A null or padded path is normalised to empty so the part after '|' is never the text
        // "null".
        String path = StringUtils.trimToEmpty(getExecutablePath());
        // Example: "mongo:user_specified:AUTO|/opt/mongo". This format is what
        // ToolLocator.PROPERTY_PATTERN parses back.
        return String.format("%s:%s:%s|%s", executableName, locationType.getPropertiesKey(), Strings.nullToEmpty(version.getPropertyString()), path);
    }
}
