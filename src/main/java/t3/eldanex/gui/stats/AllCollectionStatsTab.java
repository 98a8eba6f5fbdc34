package t3.eldanex.gui.stats;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import t3.utils.CurrentOpsQuery;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;

/**
 * Tab showing the statistics document (collStats) of every collection of the database named by
 * keyAlias, one document per collection in name order.
 */
public final class AllCollectionStatsTab extends BaseStatsTab {

    /**
     * Callers go through this method so that initialize() runs after construction; onTabSelected
     * ignores selection until then.
     */
    public static AllCollectionStatsTab create(Composite parent, AppWindow appWindow, Connection2 connection) {
        AllCollectionStatsTab view = new AllCollectionStatsTab(parent, appWindow, connection);
        view.initialize();
        return view;
    }

    private AllCollectionStatsTab(Composite parent, AppWindow appWindow, Connection2 connection) {
        super(parent, appWindow, connection);
        infoLabel.setText("Statistics of All Collections");
    }

    /*
     * restores the tab from its saved descriptor
     */
    AllCollectionStatsTab(AllCollectionStatsTabDef def, StateStore state) {
        this((Composite) state.getValue("parent"), (AppWindow) state.getValue("appWindow"), (Connection2) null);
        keyAlias = def.get("database");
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
        final Connection2 connection = getConnection();
        final String database = keyAlias;
        connection.getServerOperations().readDocuments(connection, () -> {
                List<String> names = new ArrayList<>();
                for (Document info : connection.getDatabase(database).listCollections()) {
                    // Views and system collections have no collStats of their own; they are skipped.
                    String name = info.getString("name");
                    if ("view".equals(info.getString("type")) || name.startsWith("system.")) {
                        continue;
                    }
                    names.add(name);
                }
                names.sort(null);
                List<Document> stats = new ArrayList<>();
                for (String name : names) {
                    stats.add(connection.getDatabase(database).runCommand(new Document("collStats", name)));
                }
                return stats;
            }, List.of("collection stats"),
            (CurrentOpsQuery result) -> {
                if (display.isDisposed()) { return; }
                display.asyncExec(() -> {
                    hideProgress();
                    setQueryResult(result, false);
                });
            },
            (Throwable t) -> {
                if (display.isDisposed()) { return; }
                display.asyncExec(() -> showError("Statistics of All Collections", t));
            });
        showProgress("Reading statistics", true, false);
        refreshing = false;
    }

    @Override
    public void setQueryResult(CurrentOpsQuery query, boolean replaceValues) {
        // The posted result may run after this tab was disposed.
        if (isDisposed()) { return; }
        super.setQueryResult(query, replaceValues);
    }

    /** Holds the connection, the view settings and the database. */
    public final AllCollectionStatsTabDef buildParams() {
        AllCollectionStatsTabDef params = new AllCollectionStatsTabDef();
        saveConnection(params);
        saveViewSettings(params);
        params.put("database", keyAlias);
        return params;
    }

    @Override
    public BaseTabDescriptor getDescriptor() {
        return buildParams();
    }
}
