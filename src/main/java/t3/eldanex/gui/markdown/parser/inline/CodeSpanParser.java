/*
 * Matches a code span from a backtick to the next backtick. It returns the text between them as an
 * INLINE_CODE section and the index after the closing backtick.
 */
package t3.eldanex.gui.markdown.parser.inline;

import t3.eldanex.gui.markdown.model.InlineStyle;
import t3.eldanex.gui.markdown.model.ParseResult;
import t3.eldanex.gui.markdown.model.SectionToggleListener;

/**
 * Parses inline code spans delimited by single backticks: `code`
 */
public final class CodeSpanParser {
    private static final char BACKTICK = '`';

    public ParseResult tryParse(String text, int index, int outputOffset) {
        if (!isBacktickAt(text, index)) {
            return ParseResult.noMatch(index);
        }
        // For "a `x` b" at index 2 the closer is at 4, giving "x" and next index 5. "``" gives an
        // empty span, and a missing closer gives -1, which the next check rejects.
        int closing = text.indexOf('`', index + 1);
        if (closing <= index) {
            return ParseResult.noMatch(index);
        }
        return ParseResult.match(
                SectionToggleListener.styled(text.substring(index + 1, closing), outputOffset, InlineStyle.INLINE_CODE),
                closing + 1);
    }

    /**
     * Returns true if a backtick is found at the given index.
     */
    public boolean isBacktickAt(String text, int index) {
        // Negative and past-the-end indices return false instead of throwing.
        if (index < 0) {
            return false;
        }
        return index < text.length() && text.charAt(index) == BACKTICK;
    }
}
