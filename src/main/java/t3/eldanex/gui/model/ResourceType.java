package t3.eldanex.gui.model;

/**
 * Whether an entry of a check box tree (a field of the SQL export mapping, for example) is
 * ticked.
 */
public enum ResourceType {
    CHECKED, UNCHECKED
}
