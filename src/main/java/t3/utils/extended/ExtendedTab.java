package t3.utils.extended;

/**
 * A tab whose query can be carried on in the Map-Reduce tab: it offers the map, reduce and
 * finalize functions that the new Map-Reduce tab starts with.
 */
public interface ExtendedTab {

    String getMapText();

    String getReduceText();

    /** The finalize function, or null when the query has none. */
    Object getFinalizeValue();
}
