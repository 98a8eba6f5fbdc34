package app.eldanex.gui;

import java.util.TimerTask;

/** Timer task that asks the app window to update its notification area. */
class AppWindowIdleTask extends TimerTask
{
    final AppWindow appWindow;

    /**
     * The task runs on a java.util.Timer thread, not on the SWT UI thread.
     */
    AppWindowIdleTask(AppWindow appWindow)
    {
        this.appWindow = appWindow;
    }

    @Override
    public void run()
    {
        appWindow.updateNotificationArea();
    }
}
