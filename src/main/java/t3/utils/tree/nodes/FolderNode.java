package t3.utils.tree.nodes;

import t3.utils.tree.DatabaseNode;
import t3.utils.tree.misc.NodeRef;

/**
 * A database folder that lists database children by name.
 */
public abstract class FolderNode extends NodeRef {

    protected FolderNode(String name, DatabaseNode database) {
        super(name, database);
    }
}
