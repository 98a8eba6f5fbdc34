/*
 * Single-line label that draws its string at its own origin on a text canvas and sizes itself to
 * it.
 */
package t3.utils.ascii.shape;

import t3.utils.explain.diagram2.DiagramContext;
import t3.utils.explain.diagram2.DrawContext;
import t3.utils.plan.view.ViewNode;
import t3.utils.plan.view.ascii.TextCanvas;
import t3.utils.ascii.base.AbstractBox;

public class AsciiLabel extends AbstractBox implements ViewNode {

	private String label;

	public AsciiLabel(DiagramContext p) {
		super(p);
	}

	public void setLabel(String label) {
		this.label = label;
		// The label must not be null; its width is its character count.
		setWidth(label.length());
		setHeight(1);
	}
	
	@Override
	protected void render(DrawContext g) {
		((TextCanvas) g).drawText(0, 0, label);
	}
}
