/*
 * Background step that asks the tab's index service to hide the given index, by name, on the tab's
 * connection, database and collection. The overwrite flag is passed through unchanged, and no
 * state is kept beyond the constructor arguments.
 */
package t3.eldanex.gui.index;

import t3.eldanex.gui.index.tree.IndexNode;
import app.utils.uuid.async.AsyncTask;

class ApplyIndexTask extends AsyncTask {

    final IndexNode indexInfo;
    final boolean overwrite;
    final IndexManagerTab controller;

    ApplyIndexTask(IndexManagerTab controller, IndexNode indexInfo, boolean overwrite) {
        this.controller = controller;
        this.indexInfo = indexInfo;
        this.overwrite = overwrite;
    }

    @Override
    public void execute() {
        controller.indexService
            .hideIndex(controller.connection, controller.database, controller.collection,
                this.indexInfo.getName(), this.overwrite);
    }
}
