package t3.eldanex.gui.sqltab;

/**
 * The kind of saved query the SQL tab stores; its type id tells saved SQL apart from saved find,
 * aggregation and IntelliShell queries.
 */
public final class SQLTabModel {

    static final String TYPE_ID = "SQL_QUERY";

    private SQLTabModel() {
    }

    /** The type id saved SQL queries carry. */
    public static String typeId() {
        return TYPE_ID;
    }
}
