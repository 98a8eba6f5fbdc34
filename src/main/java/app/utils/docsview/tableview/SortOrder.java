package app.utils.docsview.tableview;

/**
 * The order of the rows of a table view by its sort column: natural is the order the server
 * returned them in.
 */
public enum SortOrder {
    Ascending,
    Descending,
    Natural
}
