/*
 * Uses a shell executable at a path the user chose, fixed to the AUTO version; locating it only
 * checks that the file exists.
 */
package t3.utils.shell2;

import com.google.common.base.Strings;

import java.io.File;
import java.util.Objects;

public class UserSpecifiedShell extends ShellSource {

    protected final String path;

    protected UserSpecifiedShell(String path) {
        super(DriverLocationType.USER_SPECIFIED, ShellVersion.AUTO);

        this.path = path;
    }

    @Override
    public String getPath() {

        return path;
    }

    public String locate() throws ShellException {

        // The trimmed path is checked and returned, while getPath returns the stored value as
        // given.
        String path = Strings.nullToEmpty(this.path).trim();

        if (path.isEmpty()) {

            throw new ShellException(this.type, "No valid shell executable has been defined.");
        }

        try {

            if (!new File(path).exists()) {

                throw new ShellException(this.type, path, "The executable cannot be found.");
            }
        } catch (ShellException ex) {

            throw ex;
        } catch (Exception ex) {

            throw new ShellException(this.type, path, "The executable cannot be found: " + ex.getMessage(), ex);
        }

        return path;
    }

    @Override
    public boolean equals(Object o) {

        if (super.equals(o)) {

            // The superclass has already required the same class, so the cast holds; equality then
            // also needs equal paths, and hashCode adds the path so that equal shells hash alike.
            UserSpecifiedShell that = (UserSpecifiedShell) o;
            return Objects.equals(path, that.path);

        } else {

            return false;
        }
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
