/*
 * Shows one text label in the diagram. Setting the text resizes the node to the measured text, and
 * painting draws the text at the node origin in the theme's text color.
 */
package t3.utils.explain.diagram;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

import t3.utils.gui.theming.Theme;
import t3.utils.explain.diagram2.DiagramContext;
import t3.utils.explain.diagram2.DrawContext;
import t3.utils.ascii.base.AbstractText;
import t3.utils.ascii.swt.AsciiPlacement;
import t3.utils.ascii.swt.DiagramNode;

/** Text label node sized to fit its text.
 */
public class LabelNode extends AbstractText implements DiagramNode {

	public LabelNode(DiagramContext ctx) {
		super(ctx);
	}

	@Override
	public void setText(String text) {
		super.setText(text);
		// Width and height follow the measured text, so each new text also resizes the node.
		Point sz = measureText(text);
		setWidth(sz.x);
		setHeight(sz.y);
    }

	@Override
	public void paint(GC gc) {
		gc.setForeground(Theme.getColor("text", getSystemColor(2)));
		setupGc(gc);
		gc.drawText(getText(), 0, 0);
	}

	@Override
	public void render(DrawContext gc) {
		paintInto((AsciiPlacement) gc);
	}

}
