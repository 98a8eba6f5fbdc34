package t3.eldanex.gui.events;

import app.utils.connman.Connection2;
import t3.utils.tree.ChangeEvent;
import t3.utils.tree.DatabaseNode;

/**
 * A {@link TreeChangeListener} under the names the schema analysis tab implements: the main
 * window's tree events reach it through the two bridges below.
 */
public interface NamespaceListener extends TreeChangeListener {

	/**
	 * The namespace was refreshed; a null collection stands for the whole database.
	 */
	void refreshNamespace(Connection2 connection, String database, String collectionOrView);

	/**
	 * The collection or view was renamed to newName.
	 */
	void notifyChanged(Connection2 connection, DatabaseNode database, ChangeEvent collection, String newName);

	@Override
	default void onRenamed(Connection2 connection, DatabaseNode database, ChangeEvent event, String newName) {
		notifyChanged(connection, database, event, newName);
	}

	@Override
	default void onChanged(Connection2 connection, String databaseName, String collectionName) {
		refreshNamespace(connection, databaseName, collectionName);
	}
}
