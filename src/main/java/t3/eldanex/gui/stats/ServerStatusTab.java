/*
 * Reads the server status for one connection and loads it into the documents view expanded. create
 * builds and initializes the tab, while the descriptor constructor waits for resolveConnection and
 * then, inside runInUi, sets the connection and refreshes. refresh calls readServerStatus, and on
 * success hides progress, loads the result and logs a successful read; on failure it logs
 * unauthorized MongoException errors, shows the error and hides progress.
 */
package t3.eldanex.gui.stats;

import com.mongodb.MongoException;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import app.eldanex.gui.AppWindow;
import t3.utils.CurrentOpsQuery;
import app.utils.connman.Connection2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;
import t3.utils.analytics.UsageTracker;

/**
 * ServerStatus is a view which displays the server status document.
 *
 */
public final class ServerStatusTab extends BaseStatsTab {

    private static final String TAB_KEY = "ServerStatusTab";

    public static ServerStatusTab create(Composite parent, AppWindow appWindow, Connection2 connection) {
        ServerStatusTab view = new ServerStatusTab(parent, appWindow, connection);
        view.initialize();
        return view;
    }

    /*
     * main constructor
     */
    public ServerStatusTab(Composite parent, AppWindow appWindow, Connection2 connection) {
        super(parent, appWindow, connection);
        // Sets the tab title on the label the base constructor created.
        infoLabel.setText("Server Status");
    }

    /*
     * restores the tab from its saved descriptor
     */
    public ServerStatusTab(ServerStatusTabDef def, StateStore state) {
        this( (Composite) state.getValue("parent"), (AppWindow) state.getValue("appWindow"), (Connection2) null );

        // The constructor runs with a null connection, so nothing is read until this callback
        // supplies one.
        resolveConnection( def, connection -> {
            runInUi( () -> {
                connectionHolder.setConnection(connection);
                refresh();
            });
        });
    }

    @Override
    public void onTabSelected() {
        // Does nothing until initialize has run; afterwards the connection is selected in the main
        // window.
        if( ! isInitialized() ) { return; }
        super.onTabSelected();
        AppWindow.getInstance().selectConnection( getConnection().getId() );
    }

    @Override
    public void refresh() {

        // Blocks overlapping reads: while busy, the user gets a warning and no query starts.
        if (busy) {
            MessageDialogs.showWarning(getShell(), "Busy",
                "Previous operation still running!");
            return;
        }

        final Display display = getDisplay();

        /*
         * run the query
         */
        getConnection().getServerOperations().readServerStatus(
            getConnection(),
            (CurrentOpsQuery ops) -> {
                // Results and errors go through asyncExec because SWT widgets may only be touched
                // on the UI thread, and are dropped once the display is disposed.
                if( display.isDisposed() ) {
                    return;
                }
                display.asyncExec(
                    () -> {
                        hideProgress();
                        setQueryResult( ops, false );
                        UsageTracker.INSTANCE.logServerStatusSuccessful();
                    }
                );
            },
            (Throwable t) -> {
                if( display.isDisposed() ) {
                    return;
                }
                display.asyncExec(
                    () -> {
                        // The usage log gets the failure message only for a MongoException
                        // mentioning "Unauthorized"; other errors are shown but not logged.
                        if (null != t && t.getMessage() != null && t.getMessage().contains("Unauthorized")
                            && t instanceof MongoException) {
                            MongoException errorMessage = (MongoException) t;
                            UsageTracker.INSTANCE.logFailedReadingServerStatus(errorMessage.getMessage());
                        }
                        showServerError("Server Status", t);
                        hideProgress();
                    }
                );
            }
        );

        /*
         * show progress while the query runs
         */
        showProgress("Reading server status", true, false);

        refreshing = false;
    }

    @Override
    public void setQueryResult(CurrentOpsQuery ops, boolean replaceValues) {
        // A tab closed while the read was running ignores the late result.
        if( isDisposed() ) { return; }
        super.setQueryResult(ops, replaceValues);
        docsView.getTreeView().getTree().expandAll();
    }

    /**
     * Stores connection and view settings only; the status read needs nothing else.
     */
    public final ServerStatusTabDef buildParams() {
        ServerStatusTabDef params;

        params = new ServerStatusTabDef();

        saveConnection( params );
        saveViewSettings( params );

        return params;
    }

    @Override
    public BaseTabDescriptor getDescriptor() {
        return buildParams();
    }
}
