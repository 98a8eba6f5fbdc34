package t3.persistence;

import java.util.Map;

/**
 * A unit of a saved job (a comparison set, an import...): written as a map with its version and
 * type, and described in one text for the job's summary.
 */
public abstract class BaseUnit {

    /** The unit as the job file stores it. */
    public abstract Map toMap();

    /** What the unit does, as the job's summary shows it. */
    public abstract String describe();
}
