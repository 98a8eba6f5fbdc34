package app.utils.sql.query;

/**
 * How a table of FROM is joined to the tables before it. The first table is always CROSS.
 */
public enum JoinType {
    CROSS,
    INNER,
    LEFT
}
