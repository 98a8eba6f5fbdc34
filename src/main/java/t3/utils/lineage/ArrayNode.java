package t3.utils.lineage;

import java.util.Map;

/**
 * An array field: one element per row of its dataset that joins to the enclosing row.
 */
public class ArrayNode extends DocumentNode {

    public ArrayNode(final DatasetHandle handle) {
        super(handle);
    }

    public void setChild(final GroupNode child) {
        setChildNode(child);
    }

    static ArrayNode fromMap(final Map<String, Object> map) {
        final ArrayNode node = new ArrayNode(readHandle(map));
        node.setChildNode(readChild(map));
        return node;
    }
}
