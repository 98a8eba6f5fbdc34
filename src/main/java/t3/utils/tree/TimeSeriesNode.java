package t3.utils.tree;

/**
 * A collection that may be a time-series collection (options.timeseries set).
 */
public abstract class TimeSeriesNode extends CollectionNode {

    protected TimeSeriesNode(String name, ConnectionNode2 parent) {
        super(name, parent);
    }

    public boolean isTimeSeries() {
        return getOptions().containsKey("timeseries");
    }
}
