/*
 * Abstract diagram context that stores one text string, set and read through protected accessors.
 */
package t3.utils.ascii.base;

import t3.utils.explain.diagram2.DiagramContext;

public abstract class AbstractText extends DiagramContext {

	private String text;
	
	protected AbstractText(DiagramContext parent) {
		super(parent);
	}

	protected String getText() {
		return text;
	}

	protected void setText(String text) {
		this.text = text;
	}
}
