package app.docx.template;

/**
 * level is the heading level, 1 to 9; the table of contents clamps it to that range.
 */
class AnchorEntry {
    public String text;
    public int level;
    public String label;
}
