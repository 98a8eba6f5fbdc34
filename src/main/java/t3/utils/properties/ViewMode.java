package t3.utils.properties;

/**
 * The view a collection opens in when double-clicked in the connection tree.
 */
public enum ViewMode {
    COLLECTION_VIEW,
    INTELLISHELL,
    SQL,
    AGGREGATION_BUILDER
}
