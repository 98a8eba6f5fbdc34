package t3.utils.ad.enums;

/**
 * How a result view shows documents.
 */
public enum ViewMode {
    TREE_VIEW,
    TABLE_VIEW,
    JSON_VIEW
}
