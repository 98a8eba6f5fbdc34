/*
 * Matches an italic span opened by a lone asterisk and closed by the next asterisk that is not
 * part of a double. Stars next to another star are skipped at both ends, so bold markers neither
 * open nor close an italic span. Any bold markers inside the span remain unparsed in its section
 * text.
 */
package t3.eldanex.gui.markdown.parser.inline;

import t3.eldanex.gui.markdown.model.InlineStyle;
import t3.eldanex.gui.markdown.model.ParseResult;
import t3.eldanex.gui.markdown.model.SectionToggleListener;

/**
 * Parses inline italic text delimited by single asterisks: *italic*
 */
public final class ItalicParser {
    private static final char ITALIC_MARKER = '*';

    public ParseResult tryParse(String text, int index, int outputOffset) {
        if (!isItalicAt(text, index)) {
            return ParseResult.noMatch(index);
        }
        // The scan starts after the opener and returns either -1 or an index past it, so the check
        // below rejects only the case with no closer.
        int closing = findClosingStar(text, index + 1);
        if (closing <= index) {
            return ParseResult.noMatch(index);
        }
        return ParseResult.match(
                SectionToggleListener.styled(text.substring(index + 1, closing), outputOffset, InlineStyle.ITALIC),
                closing + 1);
    }

    /**
     * Returns true if a single asterisk is found at the given index,
     * without adjacent asterisks (so it's not misidentified as bold).
     */
    public boolean isItalicAt(String text, int index) {
        if (index >= text.length() || text.charAt(index) != ITALIC_MARKER) {
            return false;
        }
        // A star preceded by another star is the second half of a double, not an opener.
        if (index > 0 && text.charAt(index - 1) == ITALIC_MARKER) {
            return false;
        }
        if (index + 1 < text.length() && text.charAt(index + 1) == ITALIC_MARKER) {
            return false;
        }
        return true;
    }

    private int findClosingStar(String text, int from) {
        // For "*a **b** c*", the stars at 3, 4, 6 and 7 are doubles and are skipped, so the closer
        // is at 10 and the section text is "a **b** c".
        for (int scanIndex = from; scanIndex < text.length(); scanIndex++) {
            if (text.charAt(scanIndex) == ITALIC_MARKER && !isPartOfDoubleStar(text, scanIndex)) {
                return scanIndex;
            }
        }
        return -1;
    }

    private boolean isPartOfDoubleStar(String text, int index) {
        boolean nextIsStar = index + 1 < text.length() && text.charAt(index + 1) == ITALIC_MARKER;
        boolean prevIsStar = index > 0 && text.charAt(index - 1) == ITALIC_MARKER;
        return nextIsStar || prevIsStar;
    }
}
