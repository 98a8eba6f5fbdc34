package t3.eldanex.gui.tabs;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.CollectionTab;
import app.utils.connman.Connection2;
import app.utils.connman.ServerConnection;
import t3.utils.descriptors.TabKey;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;
import t3.utils.swt.tabs.ConnectionPanel;
import t3.utils.swt.tabs.ConnectionTab;

/**
 * Makes the collection tabs and finds the open tab of a collection or view, so a second request
 * for the same collection selects the tab already open.
 */
public final class TabFactory {

    private TabFactory() {
    }

    /**
     * The open tab of the given kind in the shell's tab area that shows what the key names, as
     * its tab item and content; null when there is none.
     */
    public static <T> Pair<AppTabItem, T> findExistingTab(Shell shell, Class<T> type, TabKey key) {
        ConnectionTab tabs = ConnectionTab.forShell(shell);
        if (tabs == null) {
            return null;
        }
        for (AppTabItem item : tabs.getTabs()) {
            Object content = item.getContent();
            if (type.isInstance(content) && content instanceof ConnectionPanel) {
                ConnectionPanel panel = (ConnectionPanel) content;
                if (key.matches(panel.getConnection(), panel.getDatabaseName(), panel.getCollectionName())) {
                    return new Pair<>(item, type.cast(content));
                }
            }
        }
        return null;
    }

    /** Opens a new collection tab in the active folder of the tab area and selects it. */
    public static CollectionTab createCollectionTab(ConnectionTab context, String databaseName, String collectionName,
            Connection2 connection) {
        ClientHandle folder = context.getActiveClient();
        AppTabItem item = context.createTabItem(folder);
        item.setShowClose(true);
        item.setText(collectionName);
        CollectionTab tab = CollectionTab.create(folder, AppWindow.getInstance(), (ServerConnection) connection, item,
                databaseName, collectionName);
        item.setControl(tab);
        context.showTabItem(item);
        return tab;
    }
}
