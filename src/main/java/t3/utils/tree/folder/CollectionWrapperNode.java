package t3.utils.tree.folder;

import t3.utils.tree.DatabaseNode;
import t3.utils.tree.nodes.FolderNode;

/**
 * A database folder that holds collections or views: a view created from it goes into the
 * folder's database.
 */
public abstract class CollectionWrapperNode extends FolderNode {

    protected CollectionWrapperNode(String name, DatabaseNode database) {
        super(name, database);
    }
}
