package t3.utils.ascii.shape;

import t3.utils.plan.view.DiagramContext;
import t3.utils.plan.view.DrawContext;
import t3.utils.plan.view.ascii.Canvas;
import t3.utils.plan.view.ascii.ViewNode;
import t3.utils.ascii.base.AbstractCount;

/**
 * Single-line label whose size always follows its count text.
 */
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
	public void drawTo(DrawContext canvas) {
		((Canvas)canvas).drawText(0, 0, getText());
	}

}
