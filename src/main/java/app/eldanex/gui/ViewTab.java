package app.eldanex.gui;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.connman.Connection;
import app.utils.connman.Connection2;
import app.utils.connman.ServerConnection;
import app.utils.connman.ViewDefinition;
import app.utils.connman.ViewInfo;
import app.utils.document.DocumentField2;
import t3.eldanex.gui.dialogs.NavigatorHost;
import t3.utils.HelpTopics;
import t3.utils.HelpUtils;
import t3.utils.gui.TabScope;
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

    /** The documents selected when an action on the selection began. */
    final class Selection {
        private List<DocumentField2> fields = List.of();

        boolean hasSelectedDocument() {
            return !fields.isEmpty();
        }
    }

    /** Where the tab's last action applied: the tab itself or its result tabs. */
    TabScope tabScope = TabScope.RESULTS_TAB;
    /** The database of the view and the view, as the connection tree shows them. */
    final String tabGroup;
    final String view;
    private final Selection selection = new Selection();

    private ViewTab(Composite parent, AppWindow appWindow, Connection2 connection, AppTabItem item, String databaseName,
            String viewName) {
        super(parent, appWindow, (ServerConnection) connection, item, databaseName, viewName);
        tabGroup = databaseName;
        view = viewName;
        loadData();
        buildLayout();
        toolItem("View Document", new ViewDocumentAction(this));
        toolItem("Show in Tree", new TopLevelTabSelectionAdapter(this));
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

    private void toolItem(String text, org.eclipse.swt.events.SelectionListener action) {
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setText(text);
        item.addSelectionListener(action);
    }

    /** Takes the documents selected now, which {@link #getSelection()} then gives. */
    void prepareSelection() {
        selection.fields = getDocsView() == null ? List.of() : getDocsView().getSelectedFields();
    }

    Selection getSelection() {
        return selection;
    }

    /** Shows the selected document; a view's documents can be looked at but not edited. */
    void openSelectedDocument() {
        getDocumentsEditor().viewJson();
    }

    /** The connection tree, where the view's node is. */
    NavigatorHost getNavigator() {
        return appWindow.getNavigator();
    }

    /** The connection the view is read through. */
    Connection2 getHost() {
        return getConnection();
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
