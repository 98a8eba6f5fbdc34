/*
 * Plain template with no values, so its source may hold no placeholders.
 */
package app.docx.template;

class LimitedTemplate extends Template {
    public LimitedTemplate(TemplateType type, String src) {
        super(type, src);
    }
}
