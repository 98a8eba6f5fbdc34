package t3.utils.export.source;

import t3.utils.tree.CollectionInfo;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ConnectionNode2;
import t3.utils.tree.DatabaseNode;

/**
 * The export source a node of the connection tree stands for: a connection, one of its databases
 * or one collection. Other nodes (folders, indexes...) export nothing.
 */
public final class ExportTarget {

    private ExportTarget() {
    }

    /** The source of the tree item's data; null for a node that is not exportable or has lost its connection. */
    public static SerializableExportSource fromTreeData(Object data) {
        if (!(data instanceof ConnectionNode2) || ((ConnectionNode2) data).getConnectionId() == null) {
            return null;
        }
        ConnectionNode2 node = (ConnectionNode2) data;
        if (node instanceof CollectionInfo) {
            return new CollectionSource(node.getConnectionId(), node.getDatabaseName(), node.getName());
        }
        if (node instanceof DatabaseNode) {
            return new DatabaseExportSource(node.getConnectionId(), node.getName());
        }
        if (node instanceof ConnectionNode) {
            return new ExportConnItem(node.getConnectionId());
        }
        return null;
    }

    /** The pickers' trees hold the same nodes as the connection tree. */
    public static SerializableExportSource fromTreeNode(Object node) {
        return fromTreeData(node);
    }
}
