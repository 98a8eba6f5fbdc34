/*
 * UI completion step for hiding an index. It looks up the collection's info, then either shows an
 * error dialog and refreshes after a failure, or toggles the index's hidden flag in the local
 * model and refreshes the views after success. Unlike the removal path, the index is kept selected
 * on both outcomes.
 */
package t3.eldanex.gui.index;

import t3.eldanex.gui.index.tree.IndexNode;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.tree.CollectionInfo;
import app.utils.uuid.async.AbstractTask;

class HideIndexTask extends AbstractTask {

    final IndexNode indexInfo;
    final IndexManagerTab controller;

    HideIndexTask(IndexManagerTab controller, IndexNode indexInfo) {
        this.controller = controller;
        this.indexInfo = indexInfo;
    }

    @Override
    public void run() {

        CollectionInfo collectionInfo = controller.appWindow.getConnectionApp()
            .findCollectionInfo(controller.connection, controller.database, controller.collection);

        // The model is left unchanged on failure; refreshing with the index name reselects that
        // row.
        if (this.hasError()) {

            MessageDialogs.showError(controller.getShell(), "Index hide error", this.error);

            controller.refreshTree(this.indexInfo.getName());

            controller.indexService.refreshNode(collectionInfo);

        } else {

            // Only the local model's hidden flag is flipped here; no collection reload follows.
            controller.indexService.toggleIndexHidden(collectionInfo, this.indexInfo.getIndexInfo());

            // A null collectionInfo falls through to a plain tree refresh that keeps the index
            // selected.
            if (null != collectionInfo && collectionInfo.isTimeSeries()) { // time-series
                IndexChangeNotifier.getInstance().fire(IndexEvent.TIMESERIES_INDEX_MODIFIED);
            } else {
                controller.refreshTree(this.indexInfo.getName());
            }
            controller.parentTab.layout(true, true);
        }
    }
}
