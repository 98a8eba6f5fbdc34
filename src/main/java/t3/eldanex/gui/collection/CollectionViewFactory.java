package t3.eldanex.gui.collection;

import app.eldanex.gui.CollectionTab;
import app.utils.connman.Connection2;
import t3.eldanex.gui.tabs.TabFactory;
import t3.utils.swt.tabs.ConnectionTab;

/**
 * Opens a collection tab for a collection in the tab folder of a connection; the tab itself is
 * built by TabFactory like any other collection tab.
 */
public final class CollectionViewFactory {

    private CollectionViewFactory() {
    }

    public static CollectionTab create(ConnectionTab context, String databaseName, String collectionName, Connection2 connection) {
        return TabFactory.createCollectionTab(context, databaseName, collectionName, connection);
    }
}
