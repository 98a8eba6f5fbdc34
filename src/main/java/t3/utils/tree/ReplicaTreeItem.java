package t3.utils.tree;

import t3.utils.connman.server.ReplicaMemberInfo;

/**
 * One member of a replica set (host:port); opening it connects to that member alone, in the
 * connection's colour.
 */
public class ReplicaTreeItem extends ConnectionNode2 {

    public ReplicaTreeItem(String hostAndPort, ReplicaSetNode parent) {
        super(hostAndPort, parent);
    }

    /** The member's host and port, for connecting to it alone. */
    public ReplicaMemberInfo getMember() {
        String name = getName();
        int colon = name.lastIndexOf(':');
        return colon < 0 ? new ReplicaMemberInfo(name, 27017)
                : new ReplicaMemberInfo(name.substring(0, colon), Integer.parseInt(name.substring(colon + 1)));
    }
}
