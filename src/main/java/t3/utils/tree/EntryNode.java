package t3.utils.tree;

/**
 * A node right under a connection that is not a database: the replica set members, for instance.
 */
public abstract class EntryNode extends ConnectionNode2 {

    protected EntryNode(String name, ConnectionNode parent) {
        super(name, parent);
    }
}
