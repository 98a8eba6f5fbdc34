package t3.utils.shell2;

import com.google.common.base.Strings;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import t3.utils.shelldriver.ShellDriver;

public abstract class ShellSource implements ShellDriver {

    private static final String keyPrefix = "mongo";

    /**
     * returns key identifying a shell source of a particular type.
     *
     * @param type shell-source type.
     * @return string-representation of shell key.
     */
    @Deprecated
    public static String keyFor(DriverLocationType type) {
        // For example, BUNDLED gives "mongo:bundled".
        return keyPrefix + ":" + type.getPropertiesKey();
    }

    /**
     * returns key identifying a shell source of this exact type.
     *
     * @return string-representation of shell key.
     */
    @Deprecated
    public final String getKey() {
        return keyFor(this.type);
    }

    protected final DriverLocationType type;
    private final ShellVersion version;

    protected ShellSource(DriverLocationType type, ShellVersion version) {
        // A null version becomes AUTO, so version is never null.
        this.version = version != null ? version : ShellVersion.AUTO;
        this.type = type;
    }

    /**
     * returns true if the shell source can be used.
     *
     * @return true if the source can be used.
     */
    public boolean isAvailable() {

        // The base class never reports itself available; subclasses that can check their source
        // override this.
        return false;
    }

    public String getVersionString() {

        return version.getVersionString();
    }

    public ShellVersion getVersion() {
        return version;
    }

    public DriverLocationType getType() {
        return type;
    }

    @Override
    public DriverLocationType getLocation() {
        return type;
    }

    @Override
    public ShellVersion getShellInfo() {
        return version;
    }

    /**
     * returns the path to the shell executable.
     *
     * @return path to shell executable.
     * @throws ShellException on misconfiguration or if executable could not be located.
     */
    public abstract String locate() throws ShellException;

    public String getKindName() {

        return "mongo";
    }

    @Override
    public String toString() {
        return getKindName();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {

            return true;

        } else {

            // Requires the exact same class, so a subclass equals can cast after super.equals
            // returns true.
            if (o != null && this.getClass() == o.getClass()) {

                ShellSource that = (ShellSource) o;

                return this.type == that.type && this.version == that.version;

            } else {

                return false;
            }
        }
    }

    @Override
    public int hashCode() {

        return Objects.hash(type, version);
    }

    /**
     * different from #toString, a descriptive String including kind, type, version and path.
     *
     * @return description.
     */
    public String describe() {

        String typeName = type.getPropertiesKey();
        String versionName = Strings.nullToEmpty(version.getPropertyString());

        String path = StringUtils.trimToEmpty(getPath());

        // Produces the descriptor format ShellFactory.parse reads back, e.g.
        // "mongo:bundled:2.4.2|" followed by the path. A null property string or path is written
        // as empty.
        return String.format("%s:%s:%s|%s", getKindName(), typeName, versionName, path);
    }

    public abstract String getPath();
    public abstract String getDisplayName();
}
