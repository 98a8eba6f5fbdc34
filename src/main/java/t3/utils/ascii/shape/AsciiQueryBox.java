/*
 * Bordered box for the whole query, holding a text line and, when the plan has a run time, a
 * duration set beneath it near the right edge.
 */
package t3.utils.ascii.shape;

import t3.utils.explain.diagram2.DiagramContext;
import t3.utils.explain.diagram2.DrawContext;
import t3.utils.explain.diagram2.InfoBlock;
import t3.utils.plan.view.ascii.TextCanvas;
import t3.utils.ascii.base.AbstractQuery;

public class AsciiQueryBox extends AbstractQuery implements t3.utils.plan.view.Box {

	/**
	 * The duration shape, or null when no request duration is known.
	 */
	AsciiDuration query;

	public AsciiQueryBox(DiagramContext p) {
		super(p);
		this.query = null;
	}

	public void setText(String text) {
		AsciiText t = newText(text);
		t.setY(0);

		// A negative value means there is no plan, so no duration shape is added.
		long duration = getRequestDuration();
		if (duration >= 0) {
			query = newDuration(duration);
			query.setY(t.getBottom());
			query.setInfo(new InfoBlock("Total request duration", String.format("The entire query took %d millisecond(s) to run", duration)));
		}

		// Must run before updateDuration, whose x depends on the final width.
		resize(10);
		updateDuration();
	}

	private void updateDuration() {
		if (query != null) {
			// Right-aligns the duration with a two-cell gap; e.g. width 30 and duration width 5
			// give x=23.
			query.setX(getWidth() - query.getWidth() - 2);
		}
	}

	@Override
	public void setWidth(int w) {
		super.setWidth(w);

		centerChildren();
	}

	@Override
	public void render(DrawContext g) {
		drawBorder((TextCanvas) g);
	}

}
