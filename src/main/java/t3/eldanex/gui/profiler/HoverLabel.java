package t3.eldanex.gui.profiler;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * A text link of the profiler panel: drawn underlined while the mouse is over it, so it reads as
 * clickable without the weight of a button. Clicks arrive as SWT.MouseUp listeners.
 */
class HoverLabel extends Canvas {

	/** Set by the track listener while the mouse is over the label. */
	boolean hovered;

	private final String text;

	HoverLabel(Composite parent, String text) {
		super(parent, SWT.NONE);
		this.text = text;
		setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		addMouseTrackListener(new HoverTrackListener(this));
		addPaintListener(e -> {
			e.gc.setForeground(getDisplay().getSystemColor(isEnabled() ? SWT.COLOR_LINK_FOREGROUND : SWT.COLOR_WIDGET_DISABLED_FOREGROUND));
			e.gc.drawText(text, 0, 0, true);
			if (hovered && isEnabled()) {
				Point size = e.gc.textExtent(text);
				e.gc.drawLine(0, size.y - 1, size.x, size.y - 1);
			}
		});
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		org.eclipse.swt.graphics.GC gc = new org.eclipse.swt.graphics.GC(this);
		try {
			return gc.textExtent(text);
		} finally {
			gc.dispose();
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		redraw();
	}
}
