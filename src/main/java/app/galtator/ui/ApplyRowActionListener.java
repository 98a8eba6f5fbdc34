package app.galtator.ui;

import java.util.Optional;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;

import app.history.ShellTask;
import app.capture.ActionType;
import app.capture.NanoTimeId;
import app.sync.SyncJob;
import app.history.preview.ActionPreviewPanel;
import app.history.preview.RestoreConflictsPanel;
import t3.utils.OperationCancelledException;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.swt.WidgetUtils;

/**
 * Listener for applying the selected row action in the collection history
 * table.
 * <p>
 * Behaviour depends on the currently active preview panel:
 * </p>
 * <ul>
 * <li><b>ActionPreviewPanel</b>
 * <ul>
 * <li>For {@link ActionType#Delete} a preview is shown</li>
 * <li>For {@link ActionType#Update} the row is applied and the result is
 * shown in the panel</li>
 * </ul>
 * </li>
 * <li><b>RestoreConflictsPanel</b>
 * <ul>
 * <li>If a {@link SyncJob} is cached for the selected item, the cached
 * result is shown</li>
 * <li>Otherwise a new {@link SyncJob} is computed, cached and shown in the
 * conflicts pane</li>
 * </ul>
 * </li>
 * </ul>
 */
class ApplyRowActionListener extends SelectionAdapter {

    final GaltaTorTab tab;

    ApplyRowActionListener(final GaltaTorTab tab) {

        this.tab = tab;
    }

    @Override
    public void widgetSelected( SelectionEvent event ) {

        IStructuredSelection selection = this.tab.tableViewer.getStructuredSelection();

        // An unfinished restore is cancelled first, so that two results cannot race into the
        // panel.
        if (this.tab.restoreTask != null && !this.tab.restoreTask.isIdle()) {

            this.tab.restoreTask.cancel();
            this.tab.updateButtons();
        }

        if (selection.isEmpty()) {

            // No row selected – reset current preview panel state
            Control control = tab.tabFolder.getSelection().getControl();
            if (control instanceof ActionPreviewPanel) {

                ((ActionPreviewPanel) control).showPlaceholder();

            } else if (control instanceof RestoreConflictsPanel) {

                ((RestoreConflictsPanel) control).showPlaceholder();
            }

        } else {

            // Only the first row is used when several are selected.
            HistoryRow item = (HistoryRow) selection.getFirstElement();
            Control control = tab.tabFolder.getSelection().getControl();

            if (control instanceof ActionPreviewPanel) {

                ActionPreviewPanel preview = (ActionPreviewPanel) control;

                if (item.item.getChangeLocator() == ActionType.Delete) {

                    // For removals only a preview is shown
                    ShellTask.runWithErrorDialog(() -> preview.showPreview(item.item.getActionKind()), this.tab.getShell());

                } else if (item.item.getChangeLocator() == ActionType.Update) {

                    // For updates the row is applied and the result shown
                    ShellTask.runWithErrorDialog(() -> preview.startScan(item)
                            .handle(( result, error ) -> {

                                // The result arrives off the UI thread; it is moved back to the UI
                                // thread before widgets are touched.
                                WidgetUtils.runOnUi(() -> {

                                    // The tab may have closed while the work ran, and then its
                                    // widgets must not be used.
                                    if (!WidgetUtils.isTabDisposed(tab)) {

                                        if (error != null) {

                                            // A cancellation is expected when the user picks a new
                                            // row, so no error is shown for it.
                                            if (!(error instanceof OperationCancelledException)) {

                                                MessageDialogs.showError(tab.getShell(), "Error", error);
                                            }

                                        } else {

                                            preview.showResults(result, item);
                                        }

                                        tab.updateButtons();
                                    }
                                });

                                return null;
                            }), this.tab.getShell());
                }

            } else if (control instanceof RestoreConflictsPanel) {

                // Conflicts panel works with SyncJob-based restore flow
                RestoreConflictsPanel conflictsPanel = (RestoreConflictsPanel) control;

                // Results are cached by the record's action-kind id, so selecting the same row
                // again skips the sync.
                NanoTimeId key = item.item.getActionKind();

                Optional<SyncJob> cached = tab.conflictCache.find(key);

                if (cached.isPresent()) {

                    // Reuse previously calculated result
           conflictsPanel.showResults(cached.get(), item);

                    tab.updateButtons();

                } else {

                    // Execute new sync/restore job and cache result
                    ShellTask.runWithErrorDialog(() -> conflictsPanel.startScan(item)

                            .handle(( result, error ) -> {

                                WidgetUtils.runOnUi(() -> {

                                    if (!WidgetUtils.isTabDisposed(tab)) {

                                        if (error != null) {

                                            if (!(error instanceof OperationCancelledException)) {

                                                MessageDialogs.showError(tab.getShell(), "Error", error);
                                            }

                                        } else {

                                            // Only successful results are cached. Errors are tried
                                            // again on the next selection.
                                            tab.conflictCache.put(result);

                                            conflictsPanel.showResults(result, item);
                                        }

                                        tab.updateButtons();
                                    }
                                });

                                return null;
                            }), this.tab.getShell());
                }
            }
        }
    }
}
