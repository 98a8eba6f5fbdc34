package t3.utils.tree.nodes;

import t3.utils.tree.DatabaseNode;

/**
 * A database folder that lists database children by name.
 */
public abstract class FolderNode extends ContainerNode {

    protected FolderNode(String name, DatabaseNode database) {
        super(name, database);
    }
}
