package t3.eldanex.gui.aggregation.model;

/**
 * The kind of saved query the aggregation editor stores; its type id tells saved aggregation
 * pipelines apart from saved find, SQL and IntelliShell queries.
 */
public final class AggregationModel {

    static final String TYPE_ID = "aggregation";

    private AggregationModel() {
    }

    /** The type id saved aggregation queries carry. */
    public static String typeId() {
        return TYPE_ID;
    }
}
