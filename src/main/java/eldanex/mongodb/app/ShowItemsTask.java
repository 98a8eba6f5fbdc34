/*
 * Removes the given items from the window through removeBuckets, even when the task failed. It
 * then shows any recorded error as a collection error.
 */
package eldanex.mongodb.app;

import java.util.List;

import app.utils.uuid.async.AbstractTask;

class ShowItemsTask extends AbstractTask {
	final ConnectionController actions;
	final List items;


	ShowItemsTask(ConnectionController aActions, List aItems) {
		actions = aActions;
		items = aItems;
	}

	@Override
	public void run() {
		actions.appWindow.removeBuckets(items);
		if (hasError()) {
			actions.appWindow.showCollectionError(getError());
		}
	}
}
