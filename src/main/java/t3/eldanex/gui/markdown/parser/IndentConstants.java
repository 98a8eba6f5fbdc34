package t3.eldanex.gui.markdown.parser;

/**
 * Indent strings for list items.
 */
final class IndentConstants {
    private IndentConstants() {
    }

    /**
     * Two spaces; the bullet form replaces the marker with a dot glyph after the same indent.
     */
    static final String INDENT = "  ";
    static final String BULLET_INDENT = "  • ";
}
