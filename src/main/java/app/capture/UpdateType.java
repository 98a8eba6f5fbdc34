/*
 * Kinds of update; DataCapture.startCapture picks one converter for each.
 */
package app.capture;

public enum UpdateType {
    FieldRemove,
    FieldUpdate,
    FieldRename,
    ArrayFieldInsert,
    ArrayFieldRemove,
    ArrayFieldRename,
    Some,
    SomeQuery
}
