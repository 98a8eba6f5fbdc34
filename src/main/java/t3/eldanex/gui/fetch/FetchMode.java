package t3.eldanex.gui.fetch;

/**
 * Which documents of a collection are read as a sample: all of them, the first or last ones in
 * _id order, or a random sample.
 */
public enum FetchMode {
    FULL,
    FIRST,
    LAST,
    RANDOM
}
