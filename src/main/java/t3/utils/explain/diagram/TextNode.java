/*
 * Shows an elapsed-time text. Setting the milliseconds lets the base class produce the text, the
 * node is then sized to the measured text, and painting draws it at the origin.
 */
package t3.utils.explain.diagram;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

import t3.utils.gui.theming.Theme;
import t3.utils.explain.diagram2.DiagramContext;
import t3.utils.explain.diagram2.DrawContext;
import t3.utils.ascii.base.AbstractDuration;
import t3.utils.ascii.swt.AsciiPlacement;
import t3.utils.ascii.swt.DiagramNode;

/** Duration text node sized to fit its text.
 */
public class TextNode extends AbstractDuration implements DiagramNode {

	public TextNode(DiagramContext ctx) {
		super(ctx);
	}

	@Override
	public void setMillis(long millis) {
		super.setMillis(millis);
		Point sz = measureText(getText());
		setWidth(sz.x);
		setHeight(sz.y);
    }

	@Override
	public void paint(GC gc) {
		// Plain drawText fills the text cell with the background color, so the node background is
		// set first to make the cell blend in.
		gc.setBackground(getBackgroundColor());
		gc.setForeground(Theme.getColor("text", getSystemColor(2)));
		setupGc(gc);
		gc.drawText(getText(), 0, 0);
	}

	@Override
	public void render(DrawContext gc) {
		paintInto((AsciiPlacement) gc);
	}

}
