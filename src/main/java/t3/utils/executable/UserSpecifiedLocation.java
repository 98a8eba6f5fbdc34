/*
 * Locates a tool at a path the user supplied and reports it found when a file exists there; the
 * version is always AUTO and the path is part of equality.
 */
package t3.utils.executable;

import com.google.common.base.Strings;

import java.io.File;
import java.util.Objects;

public class UserSpecifiedLocation extends ToolLocation {
    protected final String path;

    /**
     * Creates a new UserSpecifiedLocation object.
     *
     * @param executableName name of the executable this tool location is querying.
     * @param path           the path to the executable
     */
    protected UserSpecifiedLocation(String executableName, String path) {
        super(executableName, LocationType.USER_SPECIFIED, ToolVersion.AUTO);
        this.path = path;
    }

    @Override
    public String getExecutablePath() {
        return path;
    }

    @Override
    public String resolveExecutable() throws ToolLocationException {
        // Null and blank paths are rejected before touching the file system; the trimmed path is
        // what gets checked and returned, without being made absolute.
        String result = Strings.nullToEmpty(path).trim();
        if (result.isEmpty()) {
            throw new ToolLocationException(locationType, "No valid tool executable has been defined.");
        }

        try {
            File f = new File(result);
            if (!f.exists()) {
                throw new ToolLocationException(locationType, result, "The executable cannot be found.");
            }
            return result;
        }
        catch (ToolLocationException ex) {
            throw ex;
        }
        catch (Exception err) {
            // Other failures, such as a SecurityException from exists, keep their cause.
            throw new ToolLocationException(locationType, result, "The executable cannot be found: " + err.getMessage(), err);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }

        // super.equals already requires the same concrete class, so this cast cannot fail.
        UserSpecifiedLocation other = (UserSpecifiedLocation) obj;
        return Objects.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        return super.hashCode() + (path != null ? 31 * path.hashCode() : 0);
    }

    @Override
    public String getDisplayName() {
        return "User Specified";
    }
}
