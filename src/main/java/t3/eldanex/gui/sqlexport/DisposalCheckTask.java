/*
 * Timer task that refreshes an export column's pending items on each tick and cancels its own
 * timer once the column is disposed.
 */
package t3.eldanex.gui.sqlexport;

import java.util.Timer;
import java.util.TimerTask;

class DisposalCheckTask extends TimerTask {
    final Timer timer;
    final ExportUnitColumn migrationPane;

    DisposalCheckTask(ExportUnitColumn migrationPane, Timer timer) {
        this.migrationPane = migrationPane;
        this.timer = timer;
    }

    @Override
    public void run() {
        // Checked first, so refreshPending only runs on a live pane; cancelling stops all later
        // ticks.
        if (migrationPane.isDisposed()) {
            timer.cancel();
        } else {
            migrationPane.refreshPending();
        }
    }

}
