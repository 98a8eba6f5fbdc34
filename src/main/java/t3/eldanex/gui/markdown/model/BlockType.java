/*
 * Kinds of line-level block: normal text, heading or list item.
 */
package t3.eldanex.gui.markdown.model;

public enum BlockType {
    NORMAL,
    HEADING,
    LIST_ITEM
}
