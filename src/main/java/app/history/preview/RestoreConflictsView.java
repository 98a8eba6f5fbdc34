/*
 * Comparison view for restore conflicts whose refresh repeats the owning panel's conflict scan for
 * the same action and shows the new result.
 */
package app.history.preview;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;

import t3.compare.sync.view.ComparisonView;
import app.history.ShellTask;
import app.cache.secure.StoreException;
import app.sync.SyncJob;
import app.galtator.ui.HistoryRow;
import t3.utils.CancelledException;
import app.utils.connman.Connection2;
import app.utils.docsview.DocsViewMode;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.swt.WidgetUtils;

class RestoreConflictsView extends ComparisonView {

    RestoreConflictsView(RestoreConflictsPanel panel, Composite parent, DocsViewMode mode, Connection2 connection, boolean immediateRender, boolean preserveHierarchy, SyncJob initData, HistoryRow action) throws StoreException {
        super(parent, mode, connection, immediateRender, preserveHierarchy, initData);
        this.panel = panel;
        this.action = action;
    }

    @Override
    public void refresh() {
        // With no action there is nothing to scan, so a message asks for a selection.
        if (action == null) {
            MessageDialogs.showMessage(getShell(), "No action is selected", "Please select an action from the list to see conflicts.");
            return;
        }
        HistoryRow currentAction = action;

        ShellTask.runWithErrorDialog(() -> {
            // whenComplete runs on the thread that completes the future: completion listeners are
            // called there, showResults is posted to the UI thread, and any failure other than
            // CancelledException is shown as an error dialog; failures thrown while starting the
            // scan go to ShellTask's error dialog.
            this.panel.startScan(currentAction).whenComplete((data, ex) -> {
                if (ex == null) {
                    this.panel.completionListeners.forEach((Consumer<Consumer>) x -> x.accept(data));
                    WidgetUtils.runOnUiThread(() -> {
                        this.panel.showResults(data, currentAction);
                    });
                } else if (!(ex instanceof CancelledException)) {
                    WidgetUtils.runOnUiThread(() -> MessageDialogs.showError(this.getShell(), "Error", ex));
                }
            });
        }, getShell());
    }

    final HistoryRow action;
    final RestoreConflictsPanel panel;
}
