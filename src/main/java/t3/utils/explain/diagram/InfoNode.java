package t3.utils.explain.diagram;

import org.eclipse.swt.graphics.GC;

import t3.utils.explain.diagram2.DiagramContext;
import t3.utils.explain.diagram2.DrawContext;
import t3.utils.explain.diagram2.InfoBlock;
import t3.utils.ascii.base.AbstractQuery;
import t3.utils.ascii.swt.AsciiLayout;
import t3.utils.ascii.swt.AsciiPlacement;

/** Header node with the status icon, the query text and the request duration.
 */
public class InfoNode extends AbstractQuery implements AsciiLayout {

	/** Text node carrying elapsed time if available. */
	private TextNode durationLabel = null;

	public InfoNode(DiagramContext ctx) {
		super(ctx);
	}

	public void setText(String text) {
		/* Set summary icon: red or green table. */
		ImageIconNode icon = createIcon(getRoot().hasError() ? "t3/explain/icons/table_error.png" : "t3/explain/icons/table_valid.png");
		/* Set query text. */
		LabelNode title = createLabel(text);
		title.setY(icon.getBottom());
		/* Set request duration. */
		long max = getRequestDuration();
		// A negative duration means none is known, so no label is created and bottomMargin keeps
		// the default.
		if (max >= 0) {
			durationLabel = createDurationLabel(max);
			durationLabel.setY(title.getBottom() + getSpacing() / 2);
			durationLabel.setInfo(new InfoBlock("Total request duration", String.format("The entire query took %d millisecond(s) to run", max)));
		}
		// Padding is set before the label is placed, since placement uses the current width.
		setPadding(10);
		/* Arrange the duration label. */
		placeDurationLabel();
	}

	@Override
	public int bottomMargin() {
		/* If there is a request duration label, we shall put a slack
		 * between there and the enclosed drawing, otherwise the query
		 * text enters the duration label.
		 */
		return durationLabel == null ? AsciiLayout.super.bottomMargin() : getSpacing() / 2;
	}

	/** Aligns the request duration label to the right edge of this layout.
	 */
	private void placeDurationLabel() {
		if (durationLabel != null) {
			// Right-aligned with one spacing of slack from the right edge.
			durationLabel.setX(getWidth() - durationLabel.getWidth() - getSpacing());
		}
	}

	@Override
	public void paint(GC gc) {
		paintChildren(gc);
	}

	@Override
	protected void render(DrawContext gc) {
		paintInto((AsciiPlacement) gc);
	}

}
