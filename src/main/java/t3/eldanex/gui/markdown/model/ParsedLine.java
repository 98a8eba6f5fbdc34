package t3.eldanex.gui.markdown.model;

import java.util.List;

/**
 * One markdown line as it is shown: its text without markers, its styled sections, and whether it
 * is a heading (with its level) or a list item (with the item's own text).
 */
public record ParsedLine(String text, List styles, BlockType blockType, HeadingLevel headingLevel, String itemText) {

    public static ParsedLine plain(String text, List styles) {
        return new ParsedLine(text, styles, BlockType.NORMAL, null, null);
    }

    public static ParsedLine of(String text, List styles, HeadingLevel level) {
        return new ParsedLine(text, styles, BlockType.HEADING, level, null);
    }

    public static ParsedLine of(String text, List styles, String itemText) {
        return new ParsedLine(text, styles, BlockType.LIST_ITEM, null, itemText);
    }

    public boolean isHeading() {
        return blockType == BlockType.HEADING;
    }

    public boolean isListItem() {
        return blockType == BlockType.LIST_ITEM;
    }
}
