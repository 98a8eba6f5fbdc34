package t3.eldanex.gui.q.reschema;

/**
 * What the reschema wizard does with the collection chosen on its source page: take it as the
 * unit's new source, or merge its documents into the documents the unit already reads.
 */
public enum SourceMode {
    CHANGE_SOURCE("Change the source collection"),
    MERGE_SOURCE("Merge another collection into the source");

    public final String description;

    SourceMode(String description) {
        this.description = description;
    }
}
