/*
 * Text template whose TEXT value is formatted into runs, with line breaks and tabs as separate
 * runs, each new run opening with setRunStyle's prefix.
 */
package app.docx.template;

class NestedTextTemplate extends TextTemplate {

    private AbstractTemplate runStyle;

    public NestedTextTemplate(TemplateType type, String src) {
        super(type, src);
    }

    public NestedTextTemplate setFormattedText(String text) {
        putValue("text", formatText(text, runStyle));
        return this;
    }

    public void setRunStyle(AbstractTemplate runStyle) {
        this.runStyle = runStyle;
    }

    @Override
    public TextTemplate setText(String text) {
        return setFormattedText(text);
    }
}
