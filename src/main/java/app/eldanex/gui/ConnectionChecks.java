package app.eldanex.gui;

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
        return list.stream().anyMatch(ConnectionChecks::isConnectionReady);
    }
}
