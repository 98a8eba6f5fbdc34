/*
 * Single-line text shape that shows a formatted duration on a text canvas and sizes itself to that
 * text.
 */
package t3.utils.ascii.shape;

import t3.utils.explain.diagram2.DiagramContext;
import t3.utils.explain.diagram2.DrawContext;
import t3.utils.plan.view.ViewNode;
import t3.utils.plan.view.ascii.TextCanvas;
import t3.utils.ascii.base.AbstractDuration;

public class AsciiDuration extends AbstractDuration implements ViewNode {

	public AsciiDuration(DiagramContext parent) {
		super(parent);
	}
	
	@Override
	public void setMillis(long millis) {
		super.setMillis(millis);
		// Must follow super.setMillis, which produces the text.
		setWidth(getText().length());
		setHeight(1);
	}
	
	@Override
	public void render(DrawContext g) {
		((TextCanvas) g).drawText(0, 0, getText());
	}
}
