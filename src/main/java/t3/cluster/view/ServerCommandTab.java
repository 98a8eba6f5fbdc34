package t3.cluster.view;

import org.bson.Document;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import t3.eldanex.gui.stats.BaseStatsTab;
import t3.utils.CurrentOpsQuery;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.layout.BaseTabDescriptor;

/**
 * A read-only tab that shows the reply of one admin command of the server it was opened for
 * (the replica set status, the shard list, the log, the per-collection usage). Refresh runs the
 * command again; the reply is shown as one document in the documents view.
 */
public abstract class ServerCommandTab extends BaseStatsTab {

    private final String title;
    private final Document command;

    /**
     * @param title the tab's caption, also used in its progress and error messages
     * @param command the command run against the admin database
     */
    protected ServerCommandTab(Composite parent, AppWindow appWindow, Connection2 connection, String title, Document command) {
        super(parent, appWindow, connection);
        this.title = title;
        this.command = command;
        infoLabel.setText(title);
    }

    /** The caption of the tab, also used in its progress and error messages. */
    public String getCaption() {
        return title;
    }

    @Override
    public void onTabSelected() {
        if (!isInitialized()) { return; }
        super.onTabSelected();
        // The command is about the whole server, so only the connection is selected.
        AppWindow.getInstance().selectConnection(getConnection().getId());
    }

    @Override
    public void refresh() {
        // Only one read may run at a time; a second request just shows a warning.
        if (busy) {
            MessageDialogs.showWarning(getShell(), "Busy", "Previous operation still running!");
            return;
        }
        final Display display = getDisplay();
        getConnection().getServerOperations().readCommand(getConnection(), "admin", command,
            title.toLowerCase(),
            (CurrentOpsQuery result) -> {
                if (display.isDisposed()) { return; }
                display.asyncExec(() -> {
                    hideProgress();
                    setQueryResult(result, false);
                });
            },
            (Throwable t) -> {
                if (display.isDisposed()) { return; }
                display.asyncExec(() -> {
                    showServerError(title, t);
                    hideProgress();
                });
            });
        showProgress("Reading " + title.toLowerCase(), true, false);
        refreshing = false;
    }

    @Override
    public void setQueryResult(CurrentOpsQuery query, boolean replaceValues) {
        // The posted result may run after this tab was disposed.
        if (isDisposed()) { return; }
        super.setQueryResult(query, replaceValues);
        docsView.getTreeView().getTree().expandAll();
    }

    /**
     * The tab is opened for one server, so no stored form brings it back with the session.
     */
    @Override
    public BaseTabDescriptor getDescriptor() {
        return null;
    }
}
