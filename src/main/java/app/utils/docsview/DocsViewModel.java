package app.utils.docsview;

/**
 * The layout of a documents view; DEFAULT has the view bar with the tree, table and JSON views.
 */
public enum DocsViewModel {
    DEFAULT
}
