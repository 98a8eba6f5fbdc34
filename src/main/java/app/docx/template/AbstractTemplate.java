package app.docx.template;

/**
 * Templates that can serve as the run style of another template.
 */
abstract class AbstractTemplate extends Template {
	public AbstractTemplate(TemplateType template, String templateSource) {
		super(template, templateSource);
	}

	/** The opening run markup (run properties included) text in this template's style starts with. */
	public abstract String getRunPrefix();
}
