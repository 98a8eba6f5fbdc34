package t3.utils.tree;

/**
 * The members of the replica set a connection talks to, listed under the connection.
 */
public class ReplicaSetNode extends EntryNode {

    public ReplicaSetNode(String setName, ConnectionNode parent) {
        super(setName, parent);
    }

    public java.util.List<ReplicaTreeItem> getMembers() {
        return childrenOf(ReplicaTreeItem.class);
    }
}
