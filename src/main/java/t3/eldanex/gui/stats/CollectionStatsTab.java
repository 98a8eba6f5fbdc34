package t3.eldanex.gui.stats;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.connman.StatsLoader;
import app.utils.document.DocumentField;
import t3.utils.CurrentOpsQuery;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;

/**
 * Tab showing the statistics document (collStats) of the collection named by secondaryKey in the
 * database named by keyAlias.
 */
public final class CollectionStatsTab extends BaseStatsTab {

    /**
     * Callers go through this method so that initialize() runs after construction; onTabSelected
     * ignores selection until then.
     */
    public static CollectionStatsTab create(Composite parent, AppWindow appWindow, Connection2 connection) {
        CollectionStatsTab view = new CollectionStatsTab(parent, appWindow, connection);
        view.initialize();
        return view;
    }

    private CollectionStatsTab(Composite parent, AppWindow appWindow, Connection2 connection) {
        super(parent, appWindow, connection);
        infoLabel.setText("Collection Statistics");
    }

    /*
     * restores the tab from its saved descriptor
     */
    CollectionStatsTab(CollectionStatsTabDef def, StateStore state) {
        this((Composite) state.getValue("parent"), (AppWindow) state.getValue("appWindow"), (Connection2) null);
        keyAlias = def.get("database");
        secondaryKey = def.get("collection");
        resolveConnection(def, connection -> runInUi(() -> {
            connectionHolder.setConnection(connection);
            refresh();
        }));
    }

    @Override
    public void onTabSelected() {
        if (!isInitialized()) { return; }
        super.onTabSelected();
        AppWindow.getInstance().selectChildNode(getConnection().getId(), getDatabaseName());
    }

    @Override
    public void refresh() {
        // Only one statistics read may run at a time; a second request just shows a warning.
        if (busy) {
            MessageDialogs.showWarning(getShell(), "Busy", "Previous operation still running!");
            return;
        }
        final Display display = getDisplay();
        new StatsLoader().loadCollectionStats(getConnection(), keyAlias, secondaryKey,
            (DocumentField stats) -> {
                if (display.isDisposed()) { return; }
                display.asyncExec(() -> {
                    hideProgress();
                    CurrentOpsQuery result = new CurrentOpsQuery();
                    stats.setName("(1) {collection stats}");
                    result.addDocument(stats);
                    result.finishReading();
                    setQueryResult(result, false);
                });
            },
            (Throwable t) -> {
                if (display.isDisposed()) { return; }
                display.asyncExec(() -> showError("Collection Statistics", t));
            });
        showProgress("Reading statistics", true, false);
        refreshing = false;
    }

    @Override
    public void setQueryResult(CurrentOpsQuery query, boolean replaceValues) {
        // The posted result may run after this tab was disposed.
        if (isDisposed()) { return; }
        super.setQueryResult(query, replaceValues);
        docsView.getTreeView().getTree().expandAll();
    }

    /** Holds the connection, the view settings, the database and the collection. */
    public final CollectionStatsTabDef buildParams() {
        CollectionStatsTabDef params = new CollectionStatsTabDef();
        saveConnection(params);
        saveViewSettings(params);
        params.put("database", keyAlias);
        params.put("collection", secondaryKey);
        return params;
    }

    @Override
    public BaseTabDescriptor getDescriptor() {
        return buildParams();
    }
}
