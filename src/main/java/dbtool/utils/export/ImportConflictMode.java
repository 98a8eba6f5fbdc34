/*
 * Choices for what an import does with documents whose _id already exists in the target, or with
 * an existing target collection, each carrying the sentence shown to users.
 */
package dbtool.utils.export;

public enum ImportConflictMode {
    INSERT_WITH_NEW_ID_ON_CLASH("Insert with new _id if _id exists"),
    OVERWRITE_EXISTING("Overwrite documents with same _id"),
    SKIP("Skip documents with existing _id"),
    ALWAYS_INSERT_WITH_NEW_ID("Always insert with new _id"),
    DROP_EXISTING_COLLECTION("Drop collection first if it already exists"),
    CLEAR_EXISTING_COLLECTION("Clear collection first if it already exists"),
    ABORT("Abort if _id already exists")
    ;
    
    private final String longDescription;

    private ImportConflictMode(String longDescription) {
        this.longDescription = longDescription;
    }
    
    public String toLongDescription() {
        return longDescription;
    }

    @Override
    /** Returns long description */
    public String toString() {
        return toLongDescription();
    }
    
}
