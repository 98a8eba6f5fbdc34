package t3.utils.tree;

/**
 * A node that groups other nodes of a connection and opens as a tab of its own.
 */
public abstract class GroupNode extends ConnectionNode2 {

    protected GroupNode(String name, ConnectionNode2 parent) {
        super(name, parent);
    }
}
