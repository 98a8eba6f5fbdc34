package t3.eldanex.gui.index;

import t3.eldanex.gui.index.tree.IndexNode;
import app.utils.uuid.async.AsyncTask;

/**
 * Hides or unhides one index on the server (collMod); HideIndexTask then updates the tab.
 */
class IndexHideTask extends AsyncTask {

    final IndexManagerTab controller;
    final IndexNode indexInfo;
    final boolean hide;

    IndexHideTask(IndexManagerTab controller, IndexNode indexInfo, boolean hide) {
        this.controller = controller;
        this.indexInfo = indexInfo;
        this.hide = hide;
    }

    @Override
    public void execute() {
        controller.indexService.hideIndex(controller.connection, controller.database, controller.collection,
                indexInfo.getName(), hide);
    }
}
