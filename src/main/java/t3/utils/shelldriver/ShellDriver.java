package t3.utils.shelldriver;

import t3.utils.shell2.DriverLocationType;
import t3.utils.shell2.ShellVersion;

/**
 * The shell executable a connection runs, seen by where it is found and which shell it is. The
 * window reads these to warn about authentication methods the bundled legacy shell lacks.
 * {@link t3.utils.shell2.ShellSource} is the implementation.
 */
public interface ShellDriver {

    /** Bundled, on the PATH or a file the user chose. */
    DriverLocationType getLocation();

    /** The shell version, which says whether it is the legacy 'mongo' shell. */
    ShellVersion getShellInfo();
}
