package t3.utils.tree.folders;

import t3.utils.tree.DatabaseNode;
import t3.utils.tree.folder.CollectionWrapperNode;

/**
 * The collections of a database.
 */
public class DatabaseWrapperNode extends CollectionWrapperNode {

    public DatabaseWrapperNode(DatabaseNode database) {
        super("Collections", database);
    }
}
