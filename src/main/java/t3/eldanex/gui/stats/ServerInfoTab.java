package t3.eldanex.gui.stats;

import org.bson.Document;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import t3.utils.CurrentOpsQuery;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.layout.BaseTabDescriptor;

/**
 * Tab showing the host information document (hostInfo) of the server: operating system, CPU and
 * memory of the machine the server runs on.
 */
public final class ServerInfoTab extends BaseStatsTab {

    /**
     * Use this method so that initialize() runs after construction; onTabSelected does nothing
     * until then.
     */
    public static ServerInfoTab create(Composite parent, AppWindow appWindow, Connection2 connection) {
        ServerInfoTab view = new ServerInfoTab(parent, appWindow, connection);
        view.initialize();
        return view;
    }

    private ServerInfoTab(Composite parent, AppWindow appWindow, Connection2 connection) {
        super(parent, appWindow, connection);
        infoLabel.setText("Server Info");
    }

    @Override
    public void onTabSelected() {
        if (!isInitialized()) { return; }
        super.onTabSelected();
        // Server info is not tied to a database, so only the connection is selected.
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
        getConnection().getServerOperations().readCommand(getConnection(), "admin", new Document("hostInfo", 1),
            "host info",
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
                    showServerError("Server Info", t);
                    hideProgress();
                });
            });
        showProgress("Reading server info", true, false);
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
     * The tab is opened for one server (or one replica member reached by its own connection), so
     * no stored form brings it back with the session.
     */
    @Override
    public BaseTabDescriptor getDescriptor() {
        return null;
    }
}
