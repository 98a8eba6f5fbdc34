package t3.eldanex.gui.markdown.parser;

import java.util.regex.Pattern;

/**
 * Named patterns and constants for list item detection and parsing.
 */
final class ListPatterns {
    private ListPatterns() {
    }

    static final String DASH_BULLET = "- ";
    static final String STAR_BULLET = "* ";

    /** Ordered list: digits followed by a period and whitespace. */
    static final Pattern ORDERED_PATTERN = Pattern.compile("^\\d+\\.\\s+.*");
}
