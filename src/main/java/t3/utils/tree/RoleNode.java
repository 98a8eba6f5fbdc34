package t3.utils.tree;

import t3.utils.mongousers.model.MongoRole;
import t3.utils.mongousers.model.RoleSource;
import t3.utils.tree.groups.RoleGroupNode;

/**
 * A role of a database, under the database's roles folder.
 */
public class RoleNode extends ChildNode {

    private MongoRole role;

    public RoleNode(MongoRole role, RoleGroupNode folder) {
        super(role.getName(), folder);
        this.role = role;
    }

    public MongoRole getRole() {
        return role;
    }

    /** Built in, or defined by the user. */
    public RoleSource getRoleSource() {
        return role.getSource();
    }

    public void update(MongoRole role) {
        this.role = role;
        setName(role.getName());
    }
}
