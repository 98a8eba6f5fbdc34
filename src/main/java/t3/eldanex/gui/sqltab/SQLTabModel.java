package t3.eldanex.gui.sqltab;

/**
 * The kind of saved query the SQL tab stores; its type id tells saved SQL apart from saved find,
 * aggregation and IntelliShell queries.
 */
public final class SQLTabModel {

    /** ResourceType.SQL_QUERY's type string, so a saved query's resource reads its kind as SQL_QUERY. */
    static final String TYPE_ID = "sqlquery";

    private SQLTabModel() {
    }

    /** The type id saved SQL queries carry. */
    public static String typeId() {
        return TYPE_ID;
    }
}
