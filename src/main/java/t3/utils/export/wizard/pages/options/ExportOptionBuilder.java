/*
 * Fluent builder that fills one ExportOptionItem through chained setters and hands it back from
 * build.
 */
package t3.utils.export.wizard.pages.options;

import java.util.function.Consumer;

public class ExportOptionBuilder {
	
	/**
	 * build returns this same instance rather than a copy, so setter calls made after build still
	 * change the returned item.
	 */
	private ExportOptionItem item;
	
	public ExportOptionBuilder(String buttonText, String description) {
		this.item = new ExportOptionItem(buttonText, description);	
	}
	
	public static ExportOptionBuilder of(String buttonText, String description) {
		return new ExportOptionBuilder(buttonText, description);
	}

	public  ExportOptionBuilder multiline(boolean value) {
		item.setMultiline(value);
		return this;
	}

	public ExportOptionBuilder linkText(String linkText) {
		item.setLinkText(linkText);		
		return this;
	}
	
	public ExportOptionBuilder action(Consumer action) {
		item.setAction(action);		
		return this;
	}

	public ExportOptionItem build() {
		return item;
	}

}
