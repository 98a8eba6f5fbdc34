/*
 * Shared bordered-box behaviour. resize turns laid-out content into a bordered box, centerChildren
 * centres each child horizontally, and drawBorder paints the frame over the full width and height.
 */
package t3.utils.plan.view;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import t3.utils.explain.diagram2.DiagramContext;
import t3.utils.plan.view.ascii.TextCanvas;

public interface Box extends ViewNode {
	int getWidth();
	
	void setWidth(int width);
	
	int getHeight();
	
	void setHeight(int height);
	
	List getChildren();
	
	void clearLayout();
	
	/**
	 * Adds a border row top and bottom and moves the children down one to clear the top. The width
	 * becomes at least size, or the content width plus four.
	 */
	default void resize(int size) {
		clearLayout();
		setHeight(getHeight() + 2); // 2 for borders
		for(DiagramContext child : (List<DiagramContext>)getChildren()) {
			child.setY(child.getY() + 1);
		}
		setWidth(Math.max(size, getWidth() + 4));
		centerChildren();
	}
	
	default void centerChildren() {
		// center children
		for(DiagramContext child : (List<DiagramContext>)getChildren()) {
			child.setX((getWidth() - child.getWidth()) / 2);
		}
	}
	
	/**
	 * A width below 2 gives empty edge runs.
	 */
	default void drawBorder(TextCanvas canvas) {
		canvas.drawText(0, 0, "\u250C" + StringUtils.repeat('\u2500', getWidth() - 2) + "\u2510");
		for(int i = 0; i < getHeight() - 2; ++i) {
			canvas.drawText(0, i + 1, "\u2502" + StringUtils.repeat(' ', getWidth() - 2) + "\u2502");
		}
		canvas.drawText(0, getHeight() - 1, "\u2514" + StringUtils.repeat('\u2500', getWidth() - 2) + "\u2518");
	}
}
