package t3.utils.query;

/**
 * The kind of saved query a collection tab's find query is stored as; its type id tells a saved
 * find query apart from saved SQL, aggregation and IntelliShell queries.
 */
public final class QueryModel {

    static final String TYPE_ID = "query";

    private QueryModel() {
    }

    /** The type id saved find queries carry. */
    public static String typeId() {
        return TYPE_ID;
    }
}
