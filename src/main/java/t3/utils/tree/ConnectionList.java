package t3.utils.tree;

import java.util.List;

/**
 * The first node of the connection tree: the nodes the user has put back into the tree after
 * excluding them, one entry per connection, so they can be found again in one place.
 */
public class ConnectionList extends ConnectionRootNode {

    public ConnectionList(String name) {
        super(name);
    }

    /** One entry per connection, in the order they were made. */
    public List<ConnectionRef> getRefs() {
        return childrenOf(ConnectionRef.class);
    }

    public void removeRef(ConnectionRef ref) {
        children.remove(ref);
    }
}
