/*
 * Where a dragged node lands relative to the node it is dropped on.
 */
package app.explorer.nodes;

public enum DropPosition {
    BEFORE,
    ON,
    AFTER,
    AS_FIRST_CHILD
}
