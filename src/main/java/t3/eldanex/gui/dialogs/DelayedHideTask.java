/*
 * When the timer fires, the task marks the application window not ready through
 * AppWindow.setReady(false), then cancels the timer so it runs nothing more.
 */
package t3.eldanex.gui.dialogs;

import java.util.Timer;
import java.util.TimerTask;

import app.eldanex.gui.AppWindow;

class DelayedHideTask extends TimerTask {

	final Timer timer;
	final SidePanelWindow sidebar;

	DelayedHideTask(SidePanelWindow sidebar, Timer timer) {
		this.sidebar = sidebar;
		this.timer = timer;
	}

	@Override
	public void run() {
		AppWindow.getInstance().setReady(false);
		timer.cancel();
	}
}
