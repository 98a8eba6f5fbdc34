package t3.utils.tree;

/**
 * A node at the top of the connection tree.
 */
public abstract class ConnectionRootNode extends ConnectionNode2 {

    protected ConnectionRootNode(String name) {
        super(name, null);
    }
}
