/*
 * Finishes dropping databases on the UI side. run asks the window to drop the given connections'
 * databases, shows any error the task recorded, then closes the views of each database node and
 * detaches it from the tree.
 */
package eldanex.mongodb.app;

import java.util.List;
import java.util.function.Consumer;

import app.utils.uuid.async.AbstractTask;
import t3.utils.tree.DatabaseNode;

class CloseConnectionsTask extends AbstractTask {
	final ConnectionController actions;
	final List connections;
	final List nodes;


	CloseConnectionsTask(ConnectionController aActions, List aConnections, List aNodes) {
		actions = aActions;
		connections = aConnections;
		nodes = aNodes;
	}

	@Override
	public void run() {
		actions.appWindow.dropDatabases(connections);
		if (hasError()) {
			actions.appWindow.showDropDatabaseError(getError());
		}
		// Nodes are detached even when an error was shown, so the tree loses them whatever the
		// outcome of the drop.
		nodes.forEach((Consumer<DatabaseNode>) n -> {
			actions.appWindow.getTreeWrapper().closeViewsFor(n.getConnection(), n.getName());
			n.detach();
		});
	}
}
