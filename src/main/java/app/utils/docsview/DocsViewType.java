package app.utils.docsview;

/**
 * The tab a documents view belongs to, for the view's settings and usage statistics.
 */
public enum DocsViewType {
    SQL_QUERY,
    INTELLISHELL
}
