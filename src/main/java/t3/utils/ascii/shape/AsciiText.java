/*
 * Single-line text shape that sizes itself to its string and draws it at its own origin on a text
 * canvas.
 */
package t3.utils.ascii.shape;

import t3.utils.explain.diagram2.DiagramContext;
import t3.utils.explain.diagram2.DrawContext;
import t3.utils.plan.view.ViewNode;
import t3.utils.plan.view.ascii.TextCanvas;
import t3.utils.ascii.base.AbstractText;

public class AsciiText extends AbstractText implements ViewNode {

	public AsciiText(DiagramContext parent) {
		super(parent);
	}
	
	@Override
	public void setText(String s) {
		super.setText(s);
		// Width is the char count, one cell per char; null text throws here.
		this.setWidth(getText().length());
		this.setHeight(1);
	}

	@Override
	public void render(DrawContext g) {
		((TextCanvas) g).drawText(0, 0, getText());
	}
}
