/*
 * Reads the server's build info for one connection and shows it as a single expanded document.
 * create builds the tab and initializes it; the restoring constructor starts without a connection
 * and, once resolveConnection delivers one, sets it and refreshes inside runInUi. refresh asks the
 * server operations for the build info, loads the result, and reports success or an unauthorized
 * failure to usage tracking; buildParams saves only the connection and view settings.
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
 * Tab which displays the server build info document.
 *
 */
public final class ServerBuildInfoTab extends BaseStatsTab {

    /**
     * Text searched for in a failed read's message to spot an authorization failure.
     */
    private static final String UNAUTHORIZED_MESSAGE = "Unauthorized";

    private static final String TAB_KEY = "ServerBuildInfoTab";

    public static ServerBuildInfoTab create(Composite parent, AppWindow appWindow, Connection2 connection) {
        ServerBuildInfoTab view = new ServerBuildInfoTab(parent, appWindow, connection);
        view.initialize();
        return view;
    }

    /*
     * main constructor
     */
    public ServerBuildInfoTab(Composite parent, AppWindow appWindow, Connection2 connection) {
        super(parent, appWindow, connection);
        // Title set after super, once the base layout has created the label.
        infoLabel.setText("Server Build Info");
    }

    /*
     * restores the tab from its saved descriptor
     */
    public ServerBuildInfoTab(ServerBuildInfoTabDescriptor def, StateStore state) {
        this( (Composite) state.getValue("parent"), (AppWindow) state.getValue("appWindow"), (Connection2) null );

        // The callback's work is wrapped in runInUi before it touches the connection holder and
        // the widgets.
        resolveConnection( def, connection -> {
            runInUi( () -> {
                connectionHolder.setConnection(connection);
                refresh();
            });
        });
    }

    @Override
    public void onTabSelected() {
        // Ignored until initialize has run; then the main window selects this tab's connection.
        if( ! isInitialized() ) { return; }
        super.onTabSelected();
        AppWindow.getInstance().selectConnection( getConnection().getId() );
    }

    @Override
    public void refresh() {

        // A refresh while a read is still busy only shows a warning.
        if (busy) {
            MessageDialogs.showWarning(getShell(), "Busy",
                "Previous operation still running!");
            return;
        }

        final Display display = getDisplay();

        /*
         * run the query
         */
        getConnection().getServerOperations().readBuildInfo(
            getConnection(),
            (CurrentOpsQuery ops) -> {
                // With the display disposed the result is dropped instead of being posted.
                if( display.isDisposed() ) {
                    return;
                }
                display.asyncExec(
                    () -> {
                        hideProgress();
                        setQueryResult(ops, false);
                        UsageTracker.INSTANCE.logServerBuildInfoSuccessful();
                    }
                );
            },
            (Throwable t) -> {
                if( display.isDisposed() ) {
                    return;
                }
                display.asyncExec(
                    () -> {
                        // Only a MongoException whose message contains the unauthorized text is
                        // logged as a failed read; every failure still shows the server error and
                        // hides the progress bar.
                        if (null != t && t.getMessage() != null && t.getMessage().contains(UNAUTHORIZED_MESSAGE)
                            && t instanceof MongoException) {
                            MongoException errorMessage = (MongoException) t;
                            UsageTracker.INSTANCE.logFailedReadingServerBuildInfo(errorMessage.getMessage());
                        }
                        showServerError("Server Build Info", t);
                        hideProgress();
                    }
                );
            }
        );

        /*
         * show progress while the query runs
         */
        showProgress("Reading server build info", true, false);

        refreshing = false;
    }

    @Override
    public void setQueryResult(CurrentOpsQuery ops, boolean replaceValues) {
        if( isDisposed() ) { return; }
        super.setQueryResult(ops, replaceValues);
        // Fully expanded so all fields of the build info are visible without clicking.
        docsView.getTreeView().getTree().expandAll();
    }

    public final ServerBuildInfoTabDescriptor buildParams() {
        ServerBuildInfoTabDescriptor params;

        // No per-tab key is stored, since the tab depends only on its connection.
        params = new ServerBuildInfoTabDescriptor();

        saveConnection( params );
        saveViewSettings( params );

        return params;
    }

    @Override
    public BaseTabDescriptor getDescriptor() {
        return buildParams();
    }
}
