/*
 * Base for the sidebar's tab buttons: a composite with a hand cursor, a TabHoverListener, and a
 * highlight taken from a supplier or a forced flag. The paint listener draws the border from that
 * highlight and from whether the tab sits in the navigator's header panel. updateBackground
 * switches between the theme's primary background and the default one, and setBackground passes
 * the colour to every child.
 */
package t3.eldanex.gui.dialogs;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

import app.eldanex.gui.AppWindow;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeColors;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;

public abstract class SectionHeader extends Composite {

	protected final Cursor cursor = new Cursor(WidgetUtils.getDisplay(), SWT.CURSOR_HAND);
	protected boolean forceHighlight;
	/**
	 * Must yield a Boolean, because paint and updateBackground cast its result. Any other value
	 * throws ClassCastException, and null throws NullPointerException.
	 */
	protected java.util.function.Supplier highlightSupplier;

	public SectionHeader(Composite parent, Supplier highlightSupplier, int style) {
		super(parent, style);
		this.highlightSupplier = highlightSupplier;
		setLayout(LayoutBuilder.create().margins(0, 1, 1, 1).build());
		setCursor(cursor);
		addMouseTrackListener(createMouseTrackAdapter());
		addPaintListener(e -> {
			// The value is 1 for a tab in the header panel and 0 for a quick link. The first
			// border flag is the highlight for quick links and its inverse in the header panel.
			int i = parent == AppWindow.getInstance().getNavigator().getHeaderPanel()? 1:0;
			boolean highlight = forceHighlight || (Boolean) this.highlightSupplier.get();

			WidgetUtils.drawBorder(e.gc, this,
				Theme.getColor("smooth-border",Display.getDefault().getSystemColor(SWT.COLOR_GRAY)),
			highlight && i==0 || !highlight && i != 0, highlight,false,!highlight);
		});
	}

	protected MouseTrackAdapter createMouseTrackAdapter() {
		return new TabHoverListener(this);
	}

	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		for (Control child : getChildren()) {
			child.setBackground(color);
		}
	}

	public void setForceHighlight(boolean highlight) {
		forceHighlight = highlight;
		updateBackground();
	}

	public void updateBackground() {
		if (!forceHighlight) {
			if (!((boolean)highlightSupplier.get())) {
				setBackground(ThemeColors.getDefaultBackground());
				return;
			}
		}
		setBackground(Theme.getColor("primary-background", WidgetUtils.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND))); // $NON-NLS-1$
	}
}
