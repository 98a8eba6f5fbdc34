package app.utils.query.bookmark.core;

/**
 * Where a saved query is used: the editor it is opened in, or the resources tree itself. The pick
 * dialogs of the resources tree return the ordinal of the editor the user chose, so the order of
 * the editors here is the order those dialogs offer them in.
 */
public enum QueryResourceSource {
    COLLECTION_TAB,
    AGGREGATION_TAB,
    INTELLISHELL_TAB,
    SQL_TAB,
    MY_RESOURCES;

    /**
     * The source of the given ordinal; a code that names no editor (a dialog closed without a
     * choice) stays with the resources tree.
     */
    public static QueryResourceSource fromOrdinal(int ordinal) {
        final QueryResourceSource[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : MY_RESOURCES;
    }
}
