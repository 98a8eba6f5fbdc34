package app.docx.template;

/**
 * A heading paragraph: in the body (with the bookmark the table of contents links to) and in the
 * table of contents (linking to it). Placeholders: ANCHOR_ID (the bookmark name) and TEXT.
 */
class HeadingEntry extends Template {

    public HeadingEntry(TemplateType type, String src) {
        super(type, src);
    }

    protected HeadingEntry reset() {
        super.resetValues();
        putValue("anchor_id", "");
        putValue("text", "");
        return this;
    }

    /** The bookmark name; same as {@link #setLabel(String)}, under the table of contents' name. */
    public HeadingEntry setAnchorId(String anchorId) {
        putValue("anchor_id", escapeLiteral(anchorId));
        return this;
    }

    public HeadingEntry setLabel(String label) {
        return setAnchorId(label);
    }

    public HeadingEntry setText(String text) {
        putValue("text", escapeLiteral(text));
        return this;
    }

    @Override
    protected Template resetValues() {
        return reset();
    }
}
