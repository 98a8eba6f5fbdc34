/*
 * Comparison view for the action preview whose refresh reruns the owning panel's scan for the same
 * action and, once the job finishes, notifies the panel's completion listeners and redraws results
 * on the UI thread.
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

class ConflictsView extends ComparisonView {

    ConflictsView(ActionPreviewPanel panel, Composite parent, DocsViewMode config, Connection2 connection, boolean withRootIds, boolean resolveCustomTypes, SyncJob initData, HistoryRow action) throws StoreException {
        super(parent, config, connection, withRootIds, resolveCustomTypes, initData);
        this.owner = panel;
        this.action = action;
    }

    @Override
    public void refresh() {
        // Without an action there is nothing to rescan, so the user is told to pick one.
        if (action == null) {
            MessageDialogs.showMessage(getShell(), "No action is selected", "Please select an action from the list to see conflicts.");
            return;
        }
        HistoryRow currentAction = action;

        ShellTask.runWithErrorDialog(() -> {
            // handle runs on whatever thread completes the future, so listeners are called there
            // while showResults and error dialogs are posted to the UI thread; a
            // CancelledException shows nothing, and null is returned only because handle needs a
            // value.
            owner.startScan(currentAction).handle((data, ex) -> {
                if (ex == null) {
                    owner.completionListeners.forEach((Consumer<Consumer>) x -> x.accept(data));
                    WidgetUtils.runOnUiThread(() -> {
                        owner.showResults(data, currentAction);
                    });
                } else if (!(ex instanceof CancelledException)) {
                    WidgetUtils.runOnUiThread(() -> MessageDialogs.showError(this.getShell(), "Error", ex));
                }
                return null;
            });
        }, getShell());
    }

    final HistoryRow action;
    final ActionPreviewPanel owner;
}
