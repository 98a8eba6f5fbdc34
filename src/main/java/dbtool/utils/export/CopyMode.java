package dbtool.utils.export;

/**
 * What a copy of a database or collection does when the target may already exist.
 */
public enum CopyMode {
    APPEND("Append to the existing target"),
    REPLACE_TARGET("Replace the existing target"),
    CREATE_NEW_TARGET("Copy into a new target");

    private final String longDescription;

    CopyMode(String longDescription) {
        this.longDescription = longDescription;
    }

    /** The user-facing label, as shown in messages about the copy. */
    public String toLongDescription() {
        return longDescription;
    }
}
