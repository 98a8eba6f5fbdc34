package t3.utils.lineage;

import java.util.Map;

/**
 * The root of a lineage graph: the root dataset (one document per row) and the object node of
 * the documents.
 */
public class RootContextNode extends DocumentNode {

    public RootContextNode(final DatasetHandle handle) {
        super(handle);
    }

    public void setChild(final GroupNode child) {
        setChildNode(child);
    }

    /** The object node of the root documents; null when the root has none. */
    public GroupNode getObjectNode() {
        return child instanceof GroupNode ? (GroupNode) child : null;
    }

    static RootContextNode fromMap(final Map<String, Object> map) {
        final RootContextNode node = new RootContextNode(readHandle(map));
        node.setChildNode(readChild(map));
        return node;
    }
}
