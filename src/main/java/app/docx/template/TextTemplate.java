/*
 * Template with one TEXT value, stored as an escaped literal so newlines and tabs become \n and
 * \t; a reset empties it.
 */
package app.docx.template;

class TextTemplate extends Template {

    public TextTemplate(TemplateType type, String src) {
        super(type, src);
    }

    public TextTemplate setText(String text) {
        putValue("text", escapeLiteral(text));
        return this;
    }

    protected TextTemplate resetText() {
        super.resetValues();
        setText("");
        return this;
    }

    @Override
    protected Template resetValues() {
        return resetText();
    }
}
