package t3.eldanex.gui.index;

import t3.eldanex.gui.index.tree.IndexAction;
import t3.eldanex.gui.index.tree.IndexNode;
import app.utils.uuid.async.AbstractTask;

/**
 * Runs after IndexCreateTask. A failed build keeps the edited definition for a later retry; a
 * successful one is added to the tree's model of the collection (in place of the dropped index
 * when it was a drop and recreate) and the list is refreshed.
 */
class IndexCreateErrorHandler extends AbstractTask {

    final IndexManagerTab controller;
    final IndexNode indexNode;
    final String indexName;
    final boolean recreate;
    final String dropName;

    IndexCreateErrorHandler(IndexManagerTab controller, IndexNode indexNode, String indexName, boolean recreate, String dropName) {
        this.controller = controller;
        this.indexNode = indexNode;
        this.indexName = indexName;
        this.recreate = recreate;
        this.dropName = dropName;
    }

    @Override
    public void run() {
        if (hasError()) {
            controller.statusBar.showEmpty();
            controller.onIndexCreateError(getError(), indexNode);
            return;
        }
        // The node now stands for the index just built, whose name buildIndex looks up.
        indexNode.setName(indexName);
        controller.buildIndex(indexNode, recreate ? IndexAction.DROP_AND_RECREATE : IndexAction.ADD,
                recreate ? dropName : indexName);
    }
}
