package t3.utils.sqlexport.mongomappings;

/**
 * What a migration does with tables of the same names before it creates its own.
 */
public enum DropOption {
    NO_DROP("Do not drop existing tables"),
    DROP("Drop existing tables"),
    DROP_CASCADE("Drop existing tables and what depends on them (CASCADE)");

    private final String description;

    DropOption(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
