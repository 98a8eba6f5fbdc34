package t3.utils.tree;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The entry of one connection in the connection list: the nodes of that connection listed there.
 * The nodes keep their place in their own connection's tree; the entry only refers to them.
 */
public class ConnectionRef extends ConnectionNode2 {

    private final ConnectionNode connectionNode;
    private final List<ConnectionNode2> nodes = new CopyOnWriteArrayList<>();

    public ConnectionRef(ConnectionList list, ConnectionNode connectionNode) {
        super(connectionNode.getName(), list);
        this.connectionNode = connectionNode;
    }

    @Override
    public ConnectionNode getConnectionNode() {
        return connectionNode;
    }

    /** Adds the node once; adding it again keeps the one entry. */
    public void addNode(ConnectionNode2 node) {
        if (!nodes.contains(node)) {
            nodes.add(node);
        }
    }

    public void removeNode(ConnectionNode2 node) {
        nodes.remove(node);
    }

    public List<ConnectionNode2> getNodes() {
        return nodes;
    }

    /** The tree shows the listed nodes under the entry. */
    @Override
    public List<? extends ConnectionNode2> getChildren() {
        return nodes;
    }
}
