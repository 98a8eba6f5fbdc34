package app.utils.docsview;

/**
 * What "Copy" puts on the clipboard for a selected field: its value as plain text, its value as
 * JSON, the field with its full path as JSON, the escaped path only, or the creation date of an
 * ObjectId.
 */
public enum DocsCopyTarget {
    VALUE_AS_TEXT,
    VALUE,
    FIELD,
    FIELD_PATH,
    OBJECT_ID_DATE
}
