package t3.eldanex.gui.tour;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

import t3.utils.Platform;

/**
 * Nearly invisible window that invokes a callback when the user clicks on it.
 */
public class ActivationWindow extends TutorialWindow {
	/**
	 * Called by its listeners when the user clicks or focuses the window.
	 */
	final Runnable onActivate;

	protected ActivationWindow(Shell parentShell, Runnable onActivate) {
		// Starts at 0x0; its size comes from placeShell.
		super(parentShell, 0, 0);

		// Borderless and resizable, so any bounds can be applied.
		setShellStyle(SWT.NO_TRIM | SWT.RESIZE);

		this.onActivate = onActivate;
	}

	@Override
	protected void configureShell(Shell shell) {
		// nearly transparent window
		shell.setAlpha(Platform.isWindows() ? 1 : 13);

		// forward mouse clicks to the activation callback
		shell.addMouseListener(new TutorialMouseListener(this));
		// and focus, as when the window is reached with the keyboard
		shell.addFocusListener(new FocusRelay(this));
	}

	/**
	 * Place the window over the given area, or hide it for {@link Placement#NONE}
	 */
	public void placeShell(Rectangle loc, Placement placement) {
		// NONE collapses the window to 0x0 at the origin instead of disposing it.
		if (placement == Placement.NONE) {
			// hide window
			moveAndResize(0, 0, 0, 0);
			return;
		}

		setShellBounds(loc);
	}
}
