package t3.utils.tree.groups;

import t3.utils.tree.ConnectionNode2;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.nodes.FolderNode;

/**
 * The roles of a database, one node per role.
 */
public class RoleGroupNode extends FolderNode {

    public RoleGroupNode(DatabaseNode database) {
        super("Roles", database);
    }

    public ConnectionNode2 findRole(String roleName) {
        return findChild(roleName);
    }
}
