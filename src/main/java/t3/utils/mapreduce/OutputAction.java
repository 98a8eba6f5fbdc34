/*
 * The four output modes of a mapReduce run, each with the key used as the field name in the
 * command's out document and a help text for display.
 */
package t3.utils.mapreduce;

public enum OutputAction {
    INLINE("inline", "Perform the map-reduce operation in memory and return the result. Nothing will be modified MongoDB constraint: The result must fit within the maximum size of a BSON document."),
    REPLACE("replace", "Replace the contents of output collection if it exists"),
    MERGE("merge", "Merge the new result with the existing result if the output collection already exists. If an existing document has the same key as the new result, overwrite that existing document."),
    REDUCE("reduce", "Merge the new result with the existing result if the output collection already exists. If an existing document has the same key as the new result, apply the reduce function to both the new and the existing documents and overwrite the existing document with the result.");

    private final String key;
    private final String help;

    private OutputAction(final String key, final String help) {
        this.key = key;
        this.help = help;
    }

    public String getHelp() {
        return this.help;
    }

    /**
     * Returns the key rather than the constant name, so buildMapReduceCommand can put it straight
     * into the out document, e.g. MERGE becomes "merge".
     */
    @Override
    public String toString() {
        return this.key;
    }

    /**
     * Case-sensitive lookup by key with a scan of all values: "merge" gives MERGE, while "Merge"
     * or null give null.
     */
    public static OutputAction fromString(final String action) {
        for (final OutputAction a : values()) {
            if (a.key.equals(action)) {
                return a;
            }
        }
        return null;
    }
}
