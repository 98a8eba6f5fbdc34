package t3.utils.tree;

import t3.utils.mongousers.model.MongoUser;
import t3.utils.tree.groups.ConnectionGroupNode;

/**
 * A user of a database, under the database's users folder.
 */
public class UserNode extends ChildNode {

    private MongoUser user;

    public UserNode(MongoUser user, ConnectionGroupNode folder) {
        super(user.getName(), folder);
        this.user = user;
    }

    public MongoUser getUser() {
        return user;
    }

    public void setUser(MongoUser user) {
        this.user = user;
    }

    /** The node holds the user itself; editing goes through it. */
    public UserNode getModel() {
        return this;
    }

    /** Takes the name again from the user, after the user was edited. */
    public void refreshLabel() {
        setName(user.getName());
    }
}
