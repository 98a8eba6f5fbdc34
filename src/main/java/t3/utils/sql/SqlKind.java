package t3.utils.sql;

import app.sharing.ResourceType;

/**
 * The kind of a saved SQL query in the resources tree: the type its resources carry (the items are
 * SqlItem, kept in SqlStore).
 */
public final class SqlKind {

    private SqlKind() {
    }

    /** The kind ResourceRegistry.sqlStore keeps. */
    public static ResourceType kind() {
        return ResourceType.SQL_QUERY;
    }
}
