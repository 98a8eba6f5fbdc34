/*
 * Timer task that calls poll on its ColumnInfo each time it fires.
 */
package t3.eldanex.gui.intellishell;

import java.util.TimerTask;

class TimerPollTask extends TimerTask {
    final ColumnInfo owner;

    TimerPollTask(ColumnInfo columninfo) {
        super();
        owner = columninfo;
    }

    /**
     * When scheduled on a java.util.Timer this runs on the timer's background thread, not the SWT
     * UI thread.
     */
    public void run() {
        owner.poll();
    }
}
