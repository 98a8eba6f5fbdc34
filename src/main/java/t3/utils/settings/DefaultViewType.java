package t3.utils.settings;

/**
 * The tab a collection opens in by default (a General preference): the collection view, or the
 * SQL tab where the edition has it.
 */
public enum DefaultViewType {
    COLLECTION_VIEW,
    SQL
}
