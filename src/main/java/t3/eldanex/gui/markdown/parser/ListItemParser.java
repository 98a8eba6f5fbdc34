package t3.eldanex.gui.markdown.parser;

import t3.eldanex.gui.markdown.model.ListType;

/**
 * Parses a single line as a list item: bullet (- / *) or ordered (1., 2., ...).
 * Bullet and ordered lists are disjoint; each handled explicitly.
 * <p>
 * Uses early return: check each type in order, return first match.
 * </p>
 */
public final class ListItemParser {

    /**
     * Bullets are tested before ordered items; null or non-matching lines come back as plain.
     */
    public ListItemMatch parseListItem(String line) {
        if (line == null) {
            return ListItemMatch.plain();
        }
        if (isBulletItem(line)) {
            return bulletItem(line);
        }
        if (isOrderedItem(line)) {
            return orderedItem(line);
        }
        return ListItemMatch.plain();
    }

    /**
     * Returns display text for list items, or the original line if not a list item.
     */
    public String listItemText(String line) {
        ListItemMatch type = parseListItem(line);
        return type.isListItem() ? type.displayText() : line;
    }

    // --- Bullet item detection ------------------------------------------

    public boolean isBulletItem(String line) {
        // The trailing space is required, so "-x" or "**bold**" is not taken as a bullet.
        return line.startsWith(ListPatterns.DASH_BULLET) || line.startsWith(ListPatterns.STAR_BULLET);
    }

    // --- Ordered item detection -----------------------------------------

    public boolean isOrderedItem(String line) {
        return ListPatterns.ORDERED_PATTERN.matcher(line).matches();
    }

    // --- List item creation ----------------------------------------------

    private ListItemMatch bulletItem(String line) {
        // Drops the two-character marker: "- milk" gives content "milk" and display "  • milk".
        String content = line.substring(2);
        String displayText = IndentConstants.BULLET_INDENT + content;
        return ListItemMatch.listItem(ListType.UNORDERED, displayText, content);
    }

    private ListItemMatch orderedItem(String line) {
        // Ordered items keep their number in the display text, only indented.
        String displayText = IndentConstants.INDENT + line;
        String itemText = orderedItemText(line);
        return ListItemMatch.listItem(ListType.ORDERED, displayText, itemText);
    }

    private String orderedItemText(String line) {
        // Skips the dot and one space: "12. eggs" gives "eggs". With more spaces the extra ones
        // are kept.
        int dotIndex = line.indexOf('.');
        if (dotIndex >= 0 && dotIndex + 2 <= line.length()) {
            return line.substring(dotIndex + 2);
        }
        return line;
    }
}
