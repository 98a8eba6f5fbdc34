package t3.utils.plan.view.ascii;

import t3.utils.explain.diagram2.DiagramContext;
import t3.utils.explain.diagram2.DrawContext;
import t3.utils.plan.view.TextPane;

/**
 * Where a text diagram element is drawn: characters written in the element's own cells land on
 * the pane's grid.
 */
public class TextCanvas extends DrawContext {

	public TextCanvas(TextPane pane, int left, int top, int width, int height) {
		super(pane, left, top, width, height);
	}

	private TextPane pane() {
		return (TextPane) getBasePainter();
	}

	/** Writes the text from column x of row y, one character per cell. */
	public void drawText(int x, int y, String text) {
		for (int i = 0; i < text.length(); i++) {
			plotChar(x + i, y, text.charAt(i));
		}
	}

	/** Writes one character; false when the cell lies outside the diagram (left of or above it). */
	public boolean plotChar(int x, int y, Character c) {
		return pane().plot(getLeft() + x, getTop() + y, c);
	}

	@Override
	public DrawContext place(DiagramContext element) {
		return new TextCanvas(pane(), getLeft() + element.getX(), getTop() + element.getY(), element.getWidth(), element.getHeight());
	}
}
