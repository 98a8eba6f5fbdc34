package app.utils.docsview;

/**
 * Which documents a field edit applies to: the one shown, the documents the current query
 * matches, or the whole collection, each optionally only where the field is (or is not) present.
 */
public enum DocumentScope {
    CURRENT_DOCUMENT,
    RESULT_SET,
    RESULT_SET_WITH_FIELD_PRESENT,
    RESULT_SET_WITH_FIELD_NOT_PRESENT,
    ALL_DOCUMENTS,
    ALL_DOCUMENTS_WITH_FIELD_PRESENT,
    ALL_DOCUMENTS_WITH_FIELD_NOT_PRESENT
}
