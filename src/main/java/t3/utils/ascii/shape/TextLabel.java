/*
 * Count label sized to its text: after setCount the width becomes the text length and the height
 * one row. render writes the text at the label's origin.
 */
package t3.utils.ascii.shape;

import t3.utils.explain.diagram2.DiagramContext;
import t3.utils.explain.diagram2.DrawContext;
import t3.utils.plan.view.ascii.TextCanvas;
import t3.utils.plan.view.ViewNode;
import t3.utils.ascii.base.AbstractCount;

public class TextLabel extends AbstractCount implements ViewNode {

	public TextLabel(DiagramContext owner) {
		super(owner);
	}

	@Override
	public void setCount(long l) {
		super.setCount(l);
		setWidth(getText().length());
		setHeight(1);
	}
	
	@Override
	public void render(DrawContext canvas) {
		((TextCanvas)canvas).drawText(0, 0, getText());
	}

}
