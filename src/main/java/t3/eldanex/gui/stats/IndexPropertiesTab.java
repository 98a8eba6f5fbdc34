package t3.eldanex.gui.stats;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection;
import app.utils.connman.Connection2;
import t3.utils.CurrentOpsQuery;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.layout.BaseTabDescriptor;
import t3.utils.swt.tabs.AppTabItem;

/**
 * Tab showing the properties of one index: its definition (from listIndexes) and its usage
 * statistics (from the $indexStats stage), for the index indexName of the collection secondaryKey
 * in the database keyAlias.
 */
public final class IndexPropertiesTab extends BaseStatsTab {

    private final String indexName;

    /**
     * Use this method so that initialize() runs after construction; onTabSelected does nothing
     * until then.
     */
    public static IndexPropertiesTab create(Composite parent, AppWindow appWindow, Connection connection,
            String databaseName, String collectionName, String indexName, AppTabItem tabItem) {
        // The tree's live connections are Connection3 objects, which are Connection2s.
        IndexPropertiesTab view = new IndexPropertiesTab(parent, appWindow, (Connection2) connection, databaseName,
                collectionName, indexName);
        tabItem.setControl(view);
        view.initialize();
        return view;
    }

    private IndexPropertiesTab(Composite parent, AppWindow appWindow, Connection2 connection, String databaseName,
            String collectionName, String indexName) {
        super(parent, appWindow, connection);
        this.keyAlias = databaseName;
        this.secondaryKey = collectionName;
        this.indexName = indexName;
        infoLabel.setText("Index Properties: " + indexName);
    }

    @Override
    public void onTabSelected() {
        if (!isInitialized()) { return; }
        super.onTabSelected();
        AppWindow.getInstance().selectChildNode(getConnection().getId(), getDatabaseName());
    }

    @Override
    public void refresh() {
        // Only one read may run at a time; a second request just shows a warning.
        if (busy) {
            MessageDialogs.showWarning(getShell(), "Busy", "Previous operation still running!");
            return;
        }
        final Display display = getDisplay();
        final Connection2 connection = getConnection();
        final String database = keyAlias;
        final String collection = secondaryKey;
        final String index = indexName;
        connection.getServerOperations().readDocuments(connection, () -> {
                List<Document> found = new ArrayList<>();
                for (Document spec : connection.getDatabase(database).getCollection(collection).listIndexes()) {
                    if (index.equals(spec.getString("name"))) {
                        found.add(spec);
                    }
                }
                if (found.isEmpty()) {
                    throw new IllegalStateException("The index " + index + " does not exist on " + database + "."
                            + collection + ".");
                }
                List<Document> stage = List.of(new Document("$indexStats", new Document()),
                        new Document("$match", new Document("name", index)));
                connection.getDatabase(database).getCollection(collection).aggregate(stage).into(found);
                return found;
            }, List.of("index definition", "index usage"),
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
                    showServerError("Index Properties", t);
                    hideProgress();
                });
            });
        showProgress("Reading index properties", true, false);
        refreshing = false;
    }

    @Override
    public void setQueryResult(CurrentOpsQuery query, boolean replaceValues) {
        // The posted result may run after this tab was disposed.
        if (isDisposed()) { return; }
        super.setQueryResult(query, replaceValues);
        docsView.getTreeView().getTree().expandAll();
    }

    /** An index tab is opened from the tree for the index at hand; it is not kept with the session. */
    @Override
    public BaseTabDescriptor getDescriptor() {
        return null;
    }
}
