/*
 * Background step that drops the index currently selected in the tab through the index service.
 * selectedIndex must be non-null when execute runs, or getName throws.
 */
package t3.eldanex.gui.index;

import app.utils.uuid.async.AsyncTask;

class DeleteIndexTask extends AsyncTask {

    final IndexManagerTab controller;

    DeleteIndexTask(IndexManagerTab controller) {
        this.controller = controller;
    }

    @Override
    public void execute() {
        controller.indexService.dropIndex2(
            controller.connection,
            controller.database,
            controller.collection,
            controller.selectedIndex.getName());
    }
}
