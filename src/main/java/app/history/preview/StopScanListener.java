/*
 * Stops a panel's scan when its button is pressed: registered stop callbacks run first, then any
 * running scan is cancelled, the placeholder is shown and the spinner stopped.
 */
package app.history.preview;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StopScanListener extends SelectionAdapter {

    StopScanListener(ScanPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent evt) {
        panel.stopCallbacks.forEach((Consumer<Runnable>) x -> x.run());
        if (panel.currentRun != null && panel.currentRun.isRunning()) {
            panel.currentRun.cancel();
        }
        panel.showPlaceholder();
        panel.spinner.stop();
    }

    final ScanPanel panel;
}
