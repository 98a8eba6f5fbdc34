package t3.eldanex.gui.sql;

import app.sharing.ResourceType;

/**
 * Names the kind of stored item the SQL tab saves, so lists of saved items can tell SQL queries
 * apart (they need the SQL Query licence to be edited or opened).
 */
public final class SqlTabTreeNodeProvider {

    private SqlTabTreeNodeProvider() {
    }

    /** The resource type saved SQL queries are stored and shared under. */
    public static ResourceType getItemType() {
        return ResourceType.SQL_QUERY;
    }
}
