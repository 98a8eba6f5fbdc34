package t3.utils.tree.groups;

import t3.utils.tree.DatabaseNode;
import t3.utils.tree.nodes.FolderNode;

/**
 * A database folder as the tabs that refresh a whole folder see it.
 */
public abstract class DatabaseGroupNode extends FolderNode {

    protected DatabaseGroupNode(String name, DatabaseNode database) {
        super(name, database);
    }
}
