package eldanex.mongodb.app;

import app.eldanex.gui.AppWindow;
import app.utils.uuid.async.AbstractTask;
import app.utils.connman.Connection2;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.NamedNode;

/**
 * On success, updates the descriptor and the node label, then notifies and refreshes the view. On
 * failure, only the error is shown.
 */
class RenameEntryTask extends AbstractTask {
	final NamedNode entry;
	final String newName;

	final AppWindow dataView;
    final Connection2 connection;
    final DatabaseNode node;

    RenameEntryTask(NamedNode anEntry, String aNewName,
        AppWindow aDataView, Connection2 aConnection, DatabaseNode aNode) {
		entry = anEntry;
    	newName = aNewName;
        dataView = aDataView;
        connection = aConnection;
        node = aNode;
	}

	@Override
	public void run() {
		if (!hasError())
		{
			// The node is renamed (its namespace follows the name) before the listeners are
			// notified, so they already see the new name.
			entry.updateName(newName);

			dataView.notifyChanged(connection, node, entry, newName);
			dataView.getTreeWrapper().getViewer().refresh(entry, true);

		}
		else
		{
			dataView.showCollectionError(getError());
		}
	}
}
