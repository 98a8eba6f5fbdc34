package app.utils.docsview;

/**
 * What a documents view shows: documents read by a query (DEFAULT) or the output of an
 * aggregation pipeline, which cannot be edited in place.
 */
public enum DocsViewMode {
    DEFAULT,
    AGGREGATION
}
