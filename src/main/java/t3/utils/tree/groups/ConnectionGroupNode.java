package t3.utils.tree.groups;

import t3.utils.tree.DatabaseNode;
import t3.utils.tree.nodes.FolderNode;

/**
 * The users of a database, one node per user.
 */
public class ConnectionGroupNode extends FolderNode {

    public ConnectionGroupNode(DatabaseNode database) {
        super("Users", database);
    }
}
