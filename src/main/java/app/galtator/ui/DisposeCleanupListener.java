/*
 * When the tab is disposed, stops its background work: an active restore task is cancelled, and so
 * is any scan still running in the documents or conflicts pane.
 */
package app.galtator.ui;

import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

class DisposeCleanupListener implements DisposeListener {

    final GaltaTorTab tab;

    DisposeCleanupListener(final GaltaTorTab tab) {

        this.tab = tab;
    }

    @Override
    public void widgetDisposed( DisposeEvent event ) {

        // Runs on the common pool, so the dispose event returns without waiting for any
        // cancellation to finish.
        CompletableFuture.runAsync(() -> {
            if (tab.restoreTask != null && !tab.restoreTask.isIdle()) {
                tab.restoreTask.cancel();
            }
            if (tab.documentsPane != null
                    && tab.documentsPane.isScanRunning()) {
                tab.documentsPane.cancelScan();
            }
            if (tab.conflictsPane != null
                    && tab.conflictsPane.isScanRunning()) {
                tab.conflictsPane.cancelScan();
            }
        });
    }
}
