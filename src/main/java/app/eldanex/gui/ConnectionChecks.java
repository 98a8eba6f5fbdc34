package app.eldanex.gui;

import app.utils.connman.ConnectionGuard;

import java.util.List;

public class ConnectionChecks {
    /**
     * A node without a connection counts as not ready.
     */
    public static boolean isConnectionReady(t3.utils.tree.TreeNode connection) {
        if (null != connection.getConnection()) {
            return connection.getConnection().getInfo().isReady();
        }
        return false;
    }

    public static boolean anyConnectionReady(List list) {
        // Returns false for an empty list.
        return list.stream().anyMatch(node -> isConnectionReady((t3.utils.tree.TreeNode) node));
    }

    /**
     * Whether any of the nodes belongs to a connection that is not open (or to none), so actions
     * that talk to the server are offered only when this is false.
     */
    public static boolean anyDisconnected(List<? extends t3.utils.tree.ConnectionNode2> nodes) {
        return nodes.stream().anyMatch(node -> node.getConnection() == null || !node.getConnection().isConnected());
    }

    /**
     * Whether any of the nodes belongs to a connection with the read-only lock set; the menus
     * then offer nothing that changes data.
     */
    public static boolean anyProtected(List<? extends t3.utils.tree.ConnectionNode2> nodes) {
        return nodes.stream().anyMatch(node -> node.getConnection() != null && node.getConnection().isReadOnly());
    }

    /**
     * Whether the nodes may not be changed: the application runs in read-only mode (an expired
     * licence), or one of them is on a connection locked read-only.
     */
    public static boolean isRestricted(List nodes) {
        return ConnectionGuard.isRestricted() || anyProtected((List<? extends t3.utils.tree.ConnectionNode2>) nodes);
    }

    /**
     * Whether the user has locked the collection read-only (on its own or through its connection),
     * so the menus offer no index changes on it.
     */
    public static boolean isUserOwned(t3.utils.tree.CollectionNode node) {
        return node.getConnection() != null && node.getConnection().isReadOnly(node.getDatabaseName(), node.getName());
    }
}
