/*
 * Updates the window after a document operation. run first removes the given items and refreshes
 * the selection, whether or not the task failed. It then shows the error, or dispatches every
 * handler entry through ChangeNotifier as a ChangeEvent.
 */
package eldanex.mongodb.app;

import java.util.List;

import app.utils.uuid.async.AbstractTask;
import t3.utils.tree.ChangeEvent;
import t3.utils.tree.ChangeNotifier;

class RefreshDocumentsTask extends AbstractTask {
	final ConnectionController actions;
	final List documents;
	final List handlers;


	RefreshDocumentsTask(ConnectionController aActions, List aDocs, List aHandlers) {
		actions = aActions;
		documents = aDocs;
		handlers = aHandlers;
	}

	@Override
	public void run() {
		actions.appWindow.removeSelectedItems(documents);
		actions.refreshSelection(documents);
		if (hasError()) {
			actions.appWindow.showCollectionError(getError());
		} else {
			handlers.forEach(h -> ChangeNotifier.dispatch((ChangeEvent)h));
		}
	}
}
