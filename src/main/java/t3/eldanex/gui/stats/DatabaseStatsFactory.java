/*
 * Statistics tab for one database, whose name is kept in keyAlias. Callers use create, which
 * builds the tab and then calls initialize; a restored tab instead takes parent and window from
 * the state store, the database name from the descriptor, and refreshes once its connection
 * resolves. refresh reads the database stats in the background and feeds the single result
 * document through setQueryResult, which shows it fully expanded; buildParams writes connection,
 * view settings and database name back into a descriptor.
 */
package t3.eldanex.gui.stats;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import app.eldanex.gui.AppWindow;
import t3.utils.CurrentOpsQuery;
import app.utils.connman.Connection2;
import app.utils.document.DocumentField;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.query.model.FindQuery;
import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;

public final class DatabaseStatsFactory extends BaseStatsTab {

    private static final String TAB_KEY = "DatabaseStatsTab";

    public static DatabaseStatsFactory create(Composite parent, AppWindow appWindow, Connection2 connection) {
        DatabaseStatsFactory view = new DatabaseStatsFactory(parent, appWindow, connection);
        view.initialize();
        return view;
    }

    /*
     * main constructor
     */
    private DatabaseStatsFactory(Composite parent, AppWindow appWindow, Connection2 connection) {
        super(parent, appWindow, connection);
        // The base constructor has already built infoLabel, so the title can be set here.
        infoLabel.setText("Database Statistics");
    }

    /*
     * restores the tab from its saved descriptor
     */
    DatabaseStatsFactory(DatabaseStatsTabDescriptor def, StateStore state) {
        // The connection is passed as null; it is filled in through connectionHolder once
        // resolveConnection finds it.
        this( (Composite) state.getValue("parent"), (AppWindow) state.getValue("appWindow"), (Connection2) null );

        keyAlias = (String) def.getValue( "database" );

        resolveConnection( def, connection -> {
            connectionHolder.setConnection(connection);
            refresh();
        });
    }

    @Override
    public void onTabSelected() {
        // Skipped until initialize has run; afterwards the main window's tree selects this tab's
        // database under its connection.
        if (!isInitialized()) { return; }
        super.onTabSelected();
        AppWindow.getInstance().selectChildNode( getConnection().getId(), getDatabaseName() );
    }

    @Override
    public void refresh() {

        // Only one read may run at a time; a second request just warns.
        if (busy) {
            MessageDialogs.showWarning(getShell(), "Busy",
                "Previous operation still running!");
            return;
        }

        final Display display = getDisplay();

        /*
         * run the query
         */
        getConnection().getDatabaseOperations().readDatabaseStats(
            keyAlias,
            (DocumentField stats) -> { // success handler
                // The handlers may be called off the UI thread, so they check the display and post
                // their work with asyncExec.
                if( display.isDisposed() ) {
                    return;
                }
                display.asyncExec(
                    () -> {
                        hideProgress();

                        FindQuery findQuery = FindQuery.create( getConnection(), keyAlias, secondaryKey );
                        // The stats document is wrapped in a query built for this database so the
                        // base documents view can show it like any query result.
                        CurrentOpsQuery fakeQuery = new CurrentOpsQuery( findQuery );
                        fakeQuery.addDocument(stats);
                        stats.setName( "(1) {database stats}" );

                        setQueryResult(fakeQuery, false);
                    }
                );
            },
            (Throwable t) -> { // error handler
                if( display.isDisposed() ) {
                    return;
                }
                display.asyncExec(
                    () -> showError("Database Statistics", t)
                );
            }
        );

        /*
         * show progress while the query runs
         */
        showProgress("Reading statistics", true, false);

        refreshing = false;
    }

    @Override
    public void setQueryResult(CurrentOpsQuery fakeOpsQuery, boolean replaceValues) {
        if( isDisposed() ) { return; }

        super.setQueryResult(fakeOpsQuery, replaceValues);

        // Expanding the tree after loading shows every nested field of the stats document at once.
        docsView.getTreeView().getTree().expandAll();
    }

    public final DatabaseStatsTabDescriptor buildParams() {
        DatabaseStatsTabDescriptor params;

        params = new DatabaseStatsTabDescriptor();

        saveConnection( params );
        saveViewSettings( params );

        // The database entry is written only when a name is set, so a tab without one saves just
        // connection and view settings.
        if (keyAlias != null) {
            params.putValue("database", keyAlias);
        }

        return params;
    }

    @Override
    public BaseTabDescriptor getDescriptor() {
        return buildParams();
    }
}
