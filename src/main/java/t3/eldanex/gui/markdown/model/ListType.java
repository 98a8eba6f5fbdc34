/*
 * Whether a list item is bulleted (unordered) or numbered (ordered).
 */
package t3.eldanex.gui.markdown.model;

public enum ListType {
    UNORDERED,
    ORDERED
}
