/*
 * Delivers index information that another step placed in a one-slot holder array. run reads
 * holder[0] and uses an empty IndexModel when the slot is null. If the task recorded an error, it
 * shows an error details dialog and onResult is not called.
 */
package eldanex.mongodb.app;

import java.util.function.Function;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.index.tree.IndexModel;
import app.utils.uuid.async.AbstractTask;
import t3.utils.gui.common.MessageDialogs;

class LoadIndexInfoTask extends AbstractTask {
	final ConnectionController actions;
    final IndexModel[] indexInfoHolder;
	final Function onResult;


    LoadIndexInfoTask(ConnectionController aActions, IndexModel[] someInfo,
		Function aFunction) {
		actions = aActions;
		indexInfoHolder = someInfo;
		onResult = aFunction;
	}

	@Override
	public void run() {
		IndexModel indexInfo = indexInfoHolder[0];
		if (null == indexInfo) {
			indexInfo = new IndexModel();
		}
		if (hasError())
		{
			MessageDialogs.showErrorDetails(AppWindow.getShell(), "Obtain Index Information",
			"Could not obtain index information", getError());
		} else
		{
			onResult.apply(indexInfo);
		}
	}
}
