/*
 * Styles an inline section can carry: bold, italic, both, or code.
 */
package t3.eldanex.gui.markdown.model;

public enum InlineStyle {
    BOLD,
    ITALIC,
    BOLD_ITALIC,
    INLINE_CODE
}
