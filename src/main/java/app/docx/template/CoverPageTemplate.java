package app.docx.template;

/**
 * A row of four cells on the cover page (aspect, property, encoding, value). Placeholders: FIRST,
 * SECOND, THIRD, FOURTH.
 */
class CoverPageTemplate extends Template {

    public CoverPageTemplate(TemplateType type, String src) {
        super(type, src);
    }

    protected CoverPageTemplate reset() {
        super.resetValues();
        setFirst("");
        setSecond("");
        setThird("");
        setFourth("");
        return this;
    }

    public CoverPageTemplate setFirst(String text) {
        putValue("first", escapeLiteral(text));
        return this;
    }

    public CoverPageTemplate setSecond(String text) {
        putValue("second", escapeLiteral(text));
        return this;
    }

    public CoverPageTemplate setThird(String text) {
        putValue("third", escapeLiteral(text));
        return this;
    }

    public CoverPageTemplate setFourth(String text) {
        putValue("fourth", escapeLiteral(text));
        return this;
    }

    @Override
    protected Template resetValues() {
        return reset();
    }
}
