/*
 * Finishes a background index operation on the UI side. It first looks up the collection's info.
 * After an error it refreshes the tree and the collection node; after success it removes the index
 * from the model, refreshes the views and reloads the collection. It reads and then clears the
 * tab's selectedIndex, so that field must still be set when this task runs.
 */
package t3.eldanex.gui.index;

import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import t3.utils.tree.CollectionInfo;
import app.utils.uuid.async.AbstractTask;

class ApplyIndexChangesTask extends AbstractTask {

    final IndexManagerTab controller;

    ApplyIndexChangesTask(IndexManagerTab controller) {
        this.controller = controller;
    }

    @Override
    public void run() {

        CollectionInfo collectionInfo = controller.appWindow.getConnectionApp()
            .findCollectionInfo(controller.connection, controller.database, controller.collection);

        // On failure the model keeps the index; passing its name to refreshTree keeps the same row
        // selected.
        if (this.hasError()) {

            controller.refreshTree(controller.selectedIndex.getName());

            controller.indexService.refreshNode(collectionInfo);

        } else {

            controller.indexService.removeIndex(collectionInfo, controller.selectedIndex.getIndexInfo());

            // Time-series collections are refreshed through the shared notifier event instead of a
            // direct tree rebuild; a null collectionInfo takes the tree-refresh branch.
            if (null != collectionInfo && collectionInfo.isTimeSeries()) { // time-series
                IndexChangeNotifier.getInstance().fire(IndexEvent.TIMESERIES_INDEX_MODIFIED);
            } else {
                controller.refreshTree(null);
            }

            controller.parentTab.layout(true, true);

            controller.tree.redraw();
            // Cleared after the removal so later handlers on the tab see no selected index.
            controller.selectedIndex = null;

            // The reload callback only logs a non-null Throwable and does nothing on success.
            controller.connection
                .reloadCollection(controller.database, controller.collection,
                    Connection2.toNamespace(controller.database, controller.collection),
                    (Consumer<Throwable>) e -> { if (e != null) Logger.error(e); });
        }

        // Runs on both branches, so paste availability always reflects the outcome.
        controller.updatePasteEnabled();
    }
}
