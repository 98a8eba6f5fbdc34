package t3.eldanex.gui.events;

import app.utils.connman.Connection2;
import t3.utils.tree.ChangeEvent;
import t3.utils.tree.DatabaseNode;

/**
 * Told by the main window of renames and changes in the connection tree, so an open tab can follow
 * the database or collection it shows.
 */
public interface TreeChangeListener {

    /** A collection (or view) of the database was renamed from the event's name to newName. */
    void onRenamed(Connection2 connection, DatabaseNode database, ChangeEvent event, String newName);

    /** Something in the database changed; a null collectionName means the database as a whole. */
    void onChanged(Connection2 connection, String databaseName, String collectionName);
}
