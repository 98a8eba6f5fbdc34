package t3.eldanex.gui.markdown.parser;

import t3.eldanex.gui.markdown.model.ListType;

/**
 * The result of reading a line as a list item: its kind, the text shown (indented, with its bullet
 * or number) and the item's own text; or a plain line.
 */
public record ListItemMatch(boolean isListItem, ListType listType, String displayText, String itemText) {

    public static ListItemMatch listItem(ListType type, String displayText, String itemText) {
        return new ListItemMatch(true, type, displayText, itemText);
    }

    public static ListItemMatch plain() {
        return new ListItemMatch(false, null, null, null);
    }
}
