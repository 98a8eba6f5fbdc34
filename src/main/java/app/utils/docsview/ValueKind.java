package app.utils.docsview;

/**
 * What "Copy" takes from a selected cell.
 */
public enum ValueKind {
    VALUE
}
