package t3.utils.tree.folders;

import t3.utils.tree.DatabaseNode;
import t3.utils.tree.nodes.FolderNode;

/**
 * The collections of a database.
 */
public class DatabaseWrapperNode extends FolderNode {

    public DatabaseWrapperNode(DatabaseNode database) {
        super("Collections", database);
    }
}
