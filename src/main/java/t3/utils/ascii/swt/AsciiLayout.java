/*
 * Default layout helpers for SWT boxes: layoutBox adds padding margins above and below and spacing
 * margins left and right, moving children down and centering them; paintBorder outlines the box.
 */
package t3.utils.ascii.swt;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;

import t3.utils.gui.theming.Theme;
import t3.utils.explain.diagram2.DiagramContext;

public interface AsciiLayout extends DiagramNode, HoverableElement {

	@Override
	int getWidth();
	void setWidth(int width);

	@Override
	int getHeight();
	void setHeight(int height);

	List getChildren();

	void clearChildren();

	default void paintBorder(GC gc) {
		gc.setForeground(Theme.getColor("text", getSystemColor(SWT.COLOR_BLACK)));
		// Subtracting 1 keeps the outline inside the box, since SWT drawRectangle spans width plus
		// one pixel.
		gc.drawRectangle(0, 0, getWidth() - 1, getHeight() - 1);
	}

	default void layoutBox(int width) {
		clearChildren();

		// Height grows by both margins but children move down only by the top margin, so the
		// bottom margin stays below them.
		setHeight(getHeight() + topMargin() + bottomMargin());
		for (DiagramContext child : (List<DiagramContext>) getChildren()) {
			child.setY(child.getTop() + topMargin());
		}

		// The width is at least the given minimum; e.g. minimum 100, content 60 and spacing 5 give
		// max(100, 80) = 100.
		setWidth(Math.max(width, getWidth() + leftMargin() + rightMargin()));
		centerChildren();
	}

	default void centerChildren() {
		for (DiagramContext child : (List<DiagramContext>) getChildren()) {
			// Integer division rounds the left offset down when the spare width is odd.
			child.setX((getWidth() - child.getWidth()) / 2);
		}
	}

	default int topMargin() {
		// Padding is split evenly; an odd padding loses one unit.
		return getPadding() / 2;
	}

	default int bottomMargin() {
		return getPadding() / 2;
	}

	default int leftMargin() {
		return getSpacing() * 2;
	}

	default int rightMargin() {
		return getSpacing() * 2;
	}
}
