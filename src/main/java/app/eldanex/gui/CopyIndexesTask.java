/*
 * Runs as the completion step of an index copy. On failure it shows the error in a dialog and
 * marks the index tab as failed. On success it finds the target collection by connection id,
 * database name and collection name, and refreshes it in the navigator. It then refreshes the
 * index tab and reports success, with singular or plural wording chosen by the size of the index
 * list.
 */
package app.eldanex.gui;

import t3.eldanex.gui.MainController;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

class CopyIndexesTask extends app.utils.uuid.async.AbstractTask {
    final t3.eldanex.gui.index.IndexManagerTab task;
    final List indexes;
    final t3.utils.tree.IndexCopyRequest indexRef;
    final AppWindow owner;

    CopyIndexesTask(AppWindow owner, t3.eldanex.gui.index.IndexManagerTab task, List indexes, t3.utils.tree.IndexCopyRequest indexRef) {
        this.owner = owner;
        this.task = task;
        this.indexes = indexes;
        this.indexRef = indexRef;
    }

    @Override
    public void run() {
        if (hasError()) {
            t3.utils.gui.dialogs.MessageDialogs.showError(AppWindow.getShell(), "Process failed.", error);
            // The tab is touched only when one was given and the list holds at least one index;
            // one index gives the singular text, two or more the plural.
            if (null != task && CollectionUtils.isNotEmpty(indexes)) {
                task.refreshTree(null);
                task.getStatusBar().setStatus(indexes.size() > 1 ? "Copying indexes failed" : "Copy index failed", t3.eldanex.gui.index.ProgressStatus.FAILED);
            }
        } else {
            // Each lookup may give null: a missing database or collection only skips the navigator
            // refresh, but a missing connection also skips the tab update.
            DatabaseMenuOwner controller = owner.navigator2.getMenuOwner();
            t3.utils.tree.ConnectionNode connection = controller.findConnectionNode(controller.findConnection(indexRef.getConnectionId()));
            if (connection != null) {
                t3.utils.tree.DatabaseNode database = connection.findDatabase(indexRef.getDatabaseName());
                if (database != null) {
                    t3.utils.tree.CollectionInfo collection = database.findCollection(indexRef.getCollectionName());
                    if (collection != null) {
                        controller.refreshCollection(collection);
                    }
                }
                // This branch also checks that the tab widget is still alive, since the tab may
                // have been closed while the copy ran.
                if (t3.utils.swt.WidgetUtils.isAlive(task) && CollectionUtils.isNotEmpty(indexes)) {
                    task.refreshTree(null);
                    task.getStatusBar().setStatus(indexes.size() > 1 ? "Copied indexes successfully" : "Copied index successfully", t3.eldanex.gui.index.ProgressStatus.SUCCESS);
                }
            }
        }
    }
}
