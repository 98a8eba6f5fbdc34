package t3.utils.queries.saved.actions;

/**
 * Which control a script was saved from: the Save button or Save As. The save is recorded with it.
 */
public enum QuerySaveAction {
    QUERY_SAVE_BUTTON,
    QUERY_SAVE_AS_BUTTON
}
