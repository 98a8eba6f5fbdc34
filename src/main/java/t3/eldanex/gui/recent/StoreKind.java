/*
 * Lists four store kinds, each carrying a fixed lowercase key string that getStoreKey returns.
 */
package t3.eldanex.gui.recent;

public enum StoreKind {
    SQLTAB("sqltab"),
    AGGREGATION("aggregation"),
    MAPREDUCE("mapreduce"),
    INTELLISHELL("intellishell");

    private final String storeKey;

    StoreKind(String storeKey) {
        this.storeKey = storeKey;
    }

    public String getStoreKey() {
        return storeKey;
    }
}
