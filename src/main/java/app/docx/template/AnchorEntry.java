package app.docx.template;

/**
 * anchorIndex is the zero-based heading level and is clamped to 0..8 when used.
 */
class AnchorEntry {
    public String text;
    public int anchorIndex;
    public String label;
}
