/*
 * Plain holder for what one option panel shows: radio button text, description, optional link
 * text, a wrap flag and an action run on the panel's text area.
 */
package t3.utils.export.wizard.pages.options;

import java.util.function.Consumer;

public class ExportOptionItem {
	private String buttonText;
	private String description;
	/**
	 * When true the panel's description label wraps; when false it stays on one line.
	 */
	private boolean multiline = false;
	private String linkText;
	/**
	 * Receives the text composite while the panel is being built, letting callers add extra
	 * widgets under the description.
	 */
	private Consumer action;

	public ExportOptionItem(String buttonText, String description) {
		this.buttonText = buttonText;
		this.description = description;
	}

	public String getButtonText() {
		return buttonText;
	}

	public String getDescription() {
		return description;
	}

	public boolean isMultiline() {
		return multiline;
	}

	public String getLinkText() {
		return linkText;
	}

	public Consumer getAction() {
		return action;
	}

	public void setMultiline(boolean multiline) {
		this.multiline = multiline;
	}

	public void setLinkText(String linkText) {
		this.linkText = linkText;
	}

	public void setAction(Consumer action) {
		this.action = action;
	}

}
