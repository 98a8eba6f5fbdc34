package t3.eldanex.gui.views;

import java.util.List;

import app.utils.connman.Connection2;
import t3.utils.tree.ChangeEvent;
import t3.utils.tree.DatabaseNode;

/**
 * A view that follows the connection tree: it is told which connections are open, asked whether
 * it shows a database of a connection, and hears of collections renamed or dropped and of nodes
 * that changed.
 */
public interface DataView {

    void setOpenedConnections(List openedConnections);

    /** The position of the connection and database among those the view shows, or -1. */
    int indexOfConnection(Connection2 connection, String databaseName);

    void onCollectionEvent(Connection2 connection, DatabaseNode database, ChangeEvent event, String collectionName);

    /** A database (collection null) or a collection of the connection changed. */
    void onNodeChanged(Connection2 connection, String databaseName, String collectionName);
}
