/*
 * Matches a bold span opened by two asterisks and closed by the next pair after them. It returns
 * the inner text as a BOLD section and the index just past the closing marker.
 */
package t3.eldanex.gui.markdown.parser.inline;

import t3.eldanex.gui.markdown.model.InlineStyle;
import t3.eldanex.gui.markdown.model.ParseResult;
import t3.eldanex.gui.markdown.model.SectionToggleListener;

/**
 * Parses inline bold text delimited by double asterisks: **bold**
 */
public final class BoldParser {
    private static final String BOLD_MARKER = "**";
    private static final int BOLD_MARKER_LENGTH = BOLD_MARKER.length();

    public ParseResult tryParse(String text, int index, int outputOffset) {
        if (!isBoldAt(text, index)) {
            return ParseResult.noMatch(index);
        }
        // For "x**ab**" at index 1 the closer is found at 5, giving "ab" and next index 7. Because
        // the search starts after the opener, "****" matches with empty text; with no closer,
        // indexOf gives -1, which the next check rejects.
        int closing = text.indexOf(BOLD_MARKER, index + BOLD_MARKER_LENGTH);
        if (closing <= index) {
            return ParseResult.noMatch(index);
        }
        return ParseResult.match(
                SectionToggleListener.styled(text.substring(index + BOLD_MARKER_LENGTH, closing), outputOffset, InlineStyle.BOLD),
                closing + BOLD_MARKER_LENGTH);
    }

    /**
     * Returns true if the text at the given index starts with two asterisks.
     */
    public boolean isBoldAt(String text, int index) {
        // Bounding the index by length minus one keeps index + 1 inside the string.
        return index < text.length() - 1
                && text.charAt(index) == '*'
                && text.charAt(index + 1) == '*';
    }
}
