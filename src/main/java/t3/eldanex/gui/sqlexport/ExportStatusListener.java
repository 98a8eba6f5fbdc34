/*
 * Receives completion callbacks for export units and marks the migration stopped in the registry
 * at once. Then, on the UI thread, it records or clears the unit's error and finishes its handle
 * in the export column. Last, it refreshes the unit's scan panel if one exists and is not
 * disposed.
 */
package t3.eldanex.gui.sqlexport;

import t3.utils.sqlexport.MigrationListener;
import t3.utils.sqlexport.MigrationUnit;
import t3.utils.swt.WidgetUtils;
import t3.utils.transfer.MigrationRegistry;

class ExportStatusListener implements MigrationListener {
    final ExportUnitColumn migrationPane;

    ExportStatusListener(ExportUnitColumn migrationPane) {
        this.migrationPane = migrationPane;
    }

    @Override
    public void onSuccess(MigrationUnit unit, String message) {
        // The registry update happens immediately; only the widget work is queued to the UI
        // thread.
        MigrationRegistry.getInstance().markStopped(migrationPane.exportConfig.getId());
        WidgetUtils.runInUi(() -> {
            // The run has ended even when the unit has no scan panel yet: one made later shows
            // the outcome instead of polling for progress.
            migrationPane.errors.remove(unit);
            migrationPane.finishHandle(unit);
            if (migrationPane.scanPanels.containsKey(unit)) {
                ScanPanel scanPanel = (ScanPanel) migrationPane.scanPanels.get(unit);
                // A disposed panel is skipped; the error map and handle were already updated
                // above.
                if (scanPanel.isDisposed()) return;
                scanPanel.refreshResults();
            }
        });
    }
    @Override
    public void onError(MigrationUnit unit, Throwable error) {
        MigrationRegistry.getInstance().markStopped(unit.getJob().getId());
        WidgetUtils.runInUi(() -> {
            // Stored under the unit, replacing any earlier error for it, before the handle is
            // finished.
            migrationPane.errors.put(unit, error);
            migrationPane.finishHandle(unit);
            if (migrationPane.scanPanels.containsKey(unit)) {
                ScanPanel scanPanel = (ScanPanel) migrationPane.scanPanels.get(unit);
                // Same disposal guard as in onSuccess.
                if (scanPanel.isDisposed()) return;
                scanPanel.refreshResults();
            }
        });
    }
}
