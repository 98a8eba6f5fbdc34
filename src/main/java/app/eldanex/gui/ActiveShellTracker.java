/*
 * Remembers the shell SWT last reported as activated and clears it when that same shell is
 * deactivated or closed, so getActiveShell returns null while no tracked shell is active.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

/**
 * Tracks the active shell.
 */
public class ActiveShellTracker implements ShellListener {

	private Shell activeShell;

	@Override
	public void shellActivated(ShellEvent e) {
		Logger.debug("widget: " + e.widget);
		if (e.widget instanceof Shell) {
			activeShell = (Shell) e.widget;
		}
	}

	@Override
	public void shellClosed(ShellEvent e) {
		Logger.debug("widget: " + e.widget);
		// Only the tracked shell clears the field; events from any other shell leave it unchanged.
		if (e.widget == activeShell) activeShell = null;
	}

	@Override
	public void shellDeactivated(ShellEvent e) {
		Logger.debug("widget: " + e.widget);
		if (e.widget == activeShell) activeShell = null;
	}

	public void shellDeiconified(ShellEvent event) { }

	public void shellIconified(ShellEvent event) { }

	public Shell getActiveShell() {
		return activeShell;
	}
}
