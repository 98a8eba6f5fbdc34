/*
 * Text template for one styled run that also keeps the run's opening markup, so formatted text can
 * open new runs in the same style.
 */
package app.docx.template;

class TextRunTemplate extends AbstractTemplate {

    private String runXml;

    public TextRunTemplate(TemplateType type, String src) {
        super(type, src);
        runXml = extractRunXml(src);
    }

    /**
     * Extracts the opening run markup that precedes the TEXT placeholder.
     */
    private static String extractRunXml(String src) {
        // Takes whichever of "<w:r " and "<w:r>" comes last before the TEXT placeholder and cuts
        // up to the last ">" before it, e.g. "<w:r><w:rPr><w:i/></w:rPr><w:t>".
        int tp = src.indexOf("{{{TEXT");
        int start = src.lastIndexOf("<w:r ", tp);
        if (start < src.lastIndexOf("<w:r>", tp)) {
            start = src.lastIndexOf("<w:r>", tp);
        }
        int end = src.lastIndexOf(">", tp);
        return src.substring(start, end + 1);
    }

    @Override
    public String getRunPrefix() {
        return runXml;
    }

    protected TextRunTemplate resetText() {
        super.resetValues();
        setText("");
        return this;
    }

    public TextRunTemplate setText(String text) {
        putValue("text", escapeLiteral(text));
        return this;
    }

    @Override
    protected Template resetValues() {
        return resetText();
    }
}
