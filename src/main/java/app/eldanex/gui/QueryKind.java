package app.eldanex.gui;

/**
 * How an index hint names its index: by the index name, or by the key pattern it was built on.
 */
public enum QueryKind {
    INDEX_NAME,
    INDEX_KEYS
}
