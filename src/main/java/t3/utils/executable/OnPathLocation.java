/*
 * Locates a tool by searching the system path at resolve time, so it has no fixed executable path
 * and always uses the AUTO version.
 */
package t3.utils.executable;

import t3.utils.ExecutableFinder;

public class OnPathLocation extends ToolLocation {
    public OnPathLocation(String executableName) {
        super(executableName, LocationType.ON_PATH, ToolVersion.AUTO);
    }

    @Override
    public String getExecutablePath() {
        return "";
    }

    @Override
    public String resolveExecutable() throws ToolLocationException {
        String found = ExecutableFinder.findOnPath(executableName);
        // An empty search result counts as not found; the exception then carries an empty path.
        if (found.isEmpty()) {
            throw new ToolLocationException(getLocationType(), found, "The executable cannot be found.");

        }
        return found;
    }

    @Override
    public String getDisplayName() {
        return "On Path";
    }
}
