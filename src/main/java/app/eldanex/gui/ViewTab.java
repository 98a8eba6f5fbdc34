package app.eldanex.gui;

import org.eclipse.swt.widgets.Composite;

import app.utils.connman.Connection;
import app.utils.connman.Connection2;
import app.utils.connman.ServerConnection;
import app.utils.connman.ViewDefinition;
import app.utils.connman.ViewInfo;
import t3.utils.HelpTopics;
import t3.utils.HelpUtils;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.layout.BaseTabDescriptor;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;
import t3.utils.tree.ChangeEvent;
import t3.utils.tree.DatabaseNode;

/**
 * The tab of a view: the documents the view gives, queried page by page like a collection. A
 * view cannot be written to, so the tab is always read-only, holds nothing to lose when it
 * closes, and is not kept for the next session.
 */
public final class ViewTab extends PanelOwner {

    private ViewTab(Composite parent, AppWindow appWindow, Connection2 connection, AppTabItem item, String databaseName,
            String viewName) {
        super(parent, appWindow, (ServerConnection) connection, item, databaseName, viewName);
        loadData();
        buildLayout();
        refreshState();
        finishCreate();
    }

    /** A tab of a view of the connection's model. */
    public static ViewTab create(ClientHandle parent, AppWindow appWindow, Connection connection, AppTabItem item,
            String name, ViewInfo info) {
        return new ViewTab(parent, appWindow, (Connection2) connection, item, info.getDatabaseName(), name);
    }

    /** A tab of a view by its definition, in the given database. */
    public static ViewTab create(ClientHandle parent, AppWindow appWindow, Connection2 connection, AppTabItem item,
            String databaseName, ViewDefinition view) {
        return new ViewTab(parent, appWindow, connection, item, databaseName, view.name);
    }

    @Override
    public BaseTabDescriptor getState() {
        return null;
    }

    @Override
    protected String translateTitle(String title) {
        return title;
    }

    @Override
    public boolean canClose(boolean force) {
        return true;
    }

    @Override
    public boolean confirmSaveChanges() {
        return false;
    }

    @Override
    protected void loadData() {
        AppTabItem item = getAppTabItem();
        if (WidgetUtils.isDetached(item) || getConnection() == null) {
            return;
        }
        HelpUtils.registerTab(item, HelpTopics.COLLECTION, getDatabaseName(), getDatabaseName() + "." + getCollectionName());
    }

    @Override
    protected void refreshState() {
        applyReadOnly(true, true);
    }

    @Override
    public void prepareClose(t3.utils.CloseRequest request) {
        if (!request.discardAll && hasUnsavedChanges()) {
            request.cancelled = !MessageDialogs.confirm(getShell(), "Close tab",
                    "Discard the changes of the open document editors?");
        }
    }

    @Override
    public void onDocumentRenamed(ServerConnection connection, DatabaseNode database, ChangeEvent view, String newName) {
        if (connection == null || database == null || view == null || getConnection() == null
                || !getConnection().getId().equals(connection.getId()) || !database.getName().equals(getDatabaseName())
                || !view.getName().equals(getCollectionName())) {
            return;
        }
        setNames(database.getName(), newName);
        reloadView();
    }

    @Override
    public void onDocumentRemoved(ServerConnection connection, String databaseName, String viewNameOrNull) {
        if (connection == null || getServerKey() == null || !getServerKey().equals(connection.getServerKey())
                || !databaseName.equals(getDatabaseName())
                || (viewNameOrNull != null && !viewNameOrNull.equals(getCollectionName()))) {
            return;
        }
        clearView();
    }
}
