/*
 * Holds a validity flag and an optional offending path for a target; ScriptTarget creates it valid
 * and clears the flag when a stored invalid path is restored.
 */
package t3.eldanex.gui.model;

import java.util.Optional;

public class PathValidity {

    // field names are looked up by reflection in ScriptJob.registerConverters
    public Optional abB;
    private volatile boolean abC;


    public static PathValidity createValid() {
        return new PathValidity(true, Optional.empty());
    }

    public PathValidity(Boolean valid, Optional invalidPath) {

        this.abC = valid;
        this.abB = invalidPath;
    }

    public boolean isValid() {
        return abC;
    }

    public void setValid(Boolean valid) {
        this.abC = valid;
    }

    public void setInvalidPath(String invalidPath) {
        this.abB = Optional.ofNullable(invalidPath);
    }

    /**
     * Returns an empty string when no path is held, which includes after setInvalidPath(null).
     */
    public String getInvalidPath() {
        return (String) abB.orElse("");
    }

}
