package t3.eldanex.gui.viewer;

import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import app.utils.connman.Connection2;
import app.utils.docsview.DocsView;
import app.utils.docsview.DocsViewControllerMongo;
import t3.eldanex.gui.views.DataView;
import t3.utils.queries.find.FindQuery;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.tree.ChangeEvent;
import t3.utils.tree.DatabaseNode;
import t3.utils.properties.AppSettings;

/**
 * The tab content showing the documents of a database view (views cannot be edited). It reads
 * them again when the tree reports a change of the view.
 */
public class ViewPanel extends Composite implements DataView {

    private final AppTabItem tab;
    private final Connection2 connection;
    private final String databaseName;
    private final String viewName;
    private final DocsView docsView;

    public ViewPanel(Composite parent, AppTabItem tab, DocsViewControllerMongo controller, Connection2 connection,
            String databaseName, String viewName) {
        super(parent, SWT.NONE);
        this.tab = tab;
        this.connection = connection;
        this.databaseName = databaseName;
        this.viewName = viewName;
        setLayout(new FillLayout());
        docsView = new DocsView(this, null, controller, null);
        docsView.setEditable(false);
        docsView.setTitle(databaseName + "." + viewName);
        reload();
    }

    public AppTabItem getTab() {
        return tab;
    }

    public DocsView getDocsView() {
        return docsView;
    }

    /** Reads the first page of the view's documents. */
    public void reload() {
        FindQuery query = FindQuery.forCollection(connection, databaseName, viewName);
        query.setBatchSize(AppSettings.getInstance().getPageSize());
        docsView.runQuery(connection, query);
    }

    @Override
    public void setOpenedConnections(List openedConnections) {
        docsView.setEditable(false);
        if (!openedConnections.contains(connection)) {
            docsView.clear();
        }
    }

    @Override
    public int indexOfConnection(Connection2 other, String database) {
        return other == connection && Objects.equals(database, databaseName) ? 0 : -1;
    }

    @Override
    public void onCollectionEvent(Connection2 other, DatabaseNode database, ChangeEvent event, String collectionName) {
        if (other == connection && database != null && Objects.equals(database.getName(), databaseName)
                && Objects.equals(collectionName, viewName)) {
            reload();
        }
    }

    @Override
    public void onNodeChanged(Connection2 other, String database, String collectionName) {
        if (other == connection && Objects.equals(database, databaseName)
                && (collectionName == null || Objects.equals(collectionName, viewName))) {
            reload();
        }
    }
}
