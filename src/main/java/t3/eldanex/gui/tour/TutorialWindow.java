/*
 * A base JFace window for tour panels. It stores a fixed width, an adjustable height and a themed
 * background colour. Its positioning helpers act on the shell only when WidgetUtils does not
 * report it disposed. Subclasses supply the size at construction and move the shell through these
 * helpers.
 */
package t3.eldanex.gui.tour;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import t3.utils.swt.WidgetUtils;
import t3.utils.gui.theming.Theme;

public abstract class TutorialWindow extends Window {
	protected final int width;
	/**
	 * Not final, unlike width, so subclasses can change it after construction.
	 */
	protected int height;
	/**
	 * Read from the theme key with system white as the fallback. It is evaluated at construction,
	 * so Display.getCurrent must return a display on the constructing thread.
	 */
	protected Color backgroundColor = Theme.getColor("primary-background", Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

	protected TutorialWindow(Shell parentShell, int width, int height) {
		super(parentShell);

		this.width = width;
		this.height = height;
	}

	/**
	 * Place window
	 */
	public void setShellBounds(Rectangle loc) {
		Shell shell = getShell();
		if (WidgetUtils.isDisposed(shell))
			return;

		shell.setLocation(loc.x, loc.y);
		shell.setSize(loc.width, loc.height);
	}

	public void moveAndResize(int x, int y, int w, int h) {
		Shell shell = getShell();
		if (WidgetUtils.isDisposed(shell))
			return;

		shell.setLocation(x, y);
		shell.setSize(w, h);
	}

	public void setLocation(int x, int y) {
		Shell shell = getShell();
		if (WidgetUtils.isDisposed(shell))
			return;

		shell.setLocation(x, y);
	}

	public void setLocation(Point p) {
		Shell shell = getShell();
		if (WidgetUtils.isDisposed(shell))
			return;

		shell.setLocation(p.x, p.y);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
