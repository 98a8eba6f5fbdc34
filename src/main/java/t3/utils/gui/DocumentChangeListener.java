package t3.utils.gui;

import app.utils.connman.ServerConnection;
import t3.utils.tree.ChangeEvent;
import t3.utils.tree.DatabaseNode;

/**
 * Told when the collection a tab shows is renamed or removed on the server, so the tab can follow
 * the new name or clear itself.
 */
public interface DocumentChangeListener {

    void onDocumentRenamed(ServerConnection connection, DatabaseNode database, ChangeEvent collection, String newName);

    /**
     * @param collectionNameOrNull null when the whole database was removed
     */
    void onDocumentRemoved(ServerConnection connection, String databaseName, String collectionNameOrNull);
}
