package t3.utils.plan.view;

import java.util.ArrayList;
import java.util.List;

import t3.utils.explain.diagram2.DiagramContext;
import t3.utils.explain.diagram2.DrawContext;
import t3.utils.explain.diagram2.ResourceType;
import t3.utils.plan.view.ascii.TextCanvas;

/**
 * Draws a text diagram onto a grid of characters that grows as elements are drawn, and hands
 * the text to the diagram's view when done.
 */
public class TextPane extends ResourceType {

	private final List<StringBuilder> rows = new ArrayList<>();

	/** The grid starts as wide and as tall as the diagram's largest top-level element. */
	@Override
	public void layoutChildren() {
		int width = getStep().getRenderedNodes().getMaxWidth();
		int height = getStep().getRenderedNodes().getMaxHeight();
		while (rows.size() < height) {
			rows.add(new StringBuilder(" ".repeat(width)));
		}
	}

	@Override
	public void clearCount() {
		for (StringBuilder row : rows) {
			row.replace(0, row.length(), " ".repeat(row.length()));
		}
	}

	/** Puts the character at column x of row y; cells left of or above the grid are dropped. */
	public boolean plot(int x, int y, char c) {
		if (x < 0 || y < 0) {
			return false;
		}
		while (rows.size() <= y) {
			rows.add(new StringBuilder());
		}
		StringBuilder row = rows.get(y);
		while (row.length() <= x) {
			row.append(' ');
		}
		row.setCharAt(x, c);
		return true;
	}

	/** The grid as lines, without trailing blanks. */
	public String getText() {
		StringBuilder text = new StringBuilder();
		for (StringBuilder row : rows) {
			if (text.length() > 0) {
				text.append('\n');
			}
			text.append(row.toString().stripTrailing());
		}
		return text.toString();
	}

	@Override
	protected void finish() {
		if (getStep().getRenderer() instanceof HoverTextView) {
			((HoverTextView) getStep().getRenderer()).setText(getText());
		}
	}

	@Override
	public DrawContext place(DiagramContext element) {
		return new TextCanvas(this, element.getX(), element.getY(), element.getWidth(), element.getHeight());
	}
}
