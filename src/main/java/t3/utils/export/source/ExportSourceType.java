package t3.utils.export.source;

/**
 * The kinds of export source, saved by name in an export unit's map ("type"). The first ten are
 * rebuilt from their connection id and names (SerializableExportSource.fromMap); the last three
 * hold documents already read (selected documents, a cursor, an array value) and are rebuilt by
 * ConnectedExportSource.fromMap.
 */
public enum ExportSourceType {
    SERVER,
    DATABASE,
    COLLECTION,
    FIND_QUERY,
    AGGREGATION_QUERY,
    VIEWS_NODE,
    GRID_FS_NODE,
    COLLECTIONS_NODE,
    SYSTEM_COLLECTIONS_NODE,
    GRID_FS_BUCKET,
    DOCUMENTS(true),
    CURSOR(true),
    ARRAY(true);

    private final boolean notSaveable;

    ExportSourceType() {
        this(false);
    }

    ExportSourceType(boolean notSaveable) {
        this.notSaveable = notSaveable;
    }

    /** Whether the source holds documents read earlier instead of naming where to read them. */
    public boolean isNotSaveable() {
        return notSaveable;
    }
}
