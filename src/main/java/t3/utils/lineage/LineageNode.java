package t3.utils.lineage;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract class for a node in the lineage graph.
 */
public abstract class LineageNode {

    LineageNode() {
    }

    /**
     * Writes this node's fields into the given map.
     */
    protected abstract void toMap(final Map<String, Object> map);

    /**
     * Converts this object into a map of basic types for lossless serialization.
     */
    final Map<String, Object> toMap() {
        final Map<String, Object> map = new HashMap<>();

        // RootContextNode is checked before ArrayNode so each subtype gets its own tag. These tag
        // strings must match those read in fromMap.
        if (this instanceof RootContextNode) {
            map.put("nodeType", "RootContextNode");
        } else if (this instanceof ArrayNode) {
            map.put("nodeType", "ArrayNode");
        } else if (this instanceof GroupNode) {
            // The stored tag is "ObjectNode", not the class name; renaming it breaks existing
            // serialized graphs.
            map.put("nodeType", "ObjectNode");
        } else if (this instanceof ColumnRef) {
            map.put("nodeType", "ValueFromSqlColumnNode");
        }

        toMap(map);
        return map;
    }

    /**
     * Deserializes the result of an earlier call to {@link #toMap()} on this object.
     */
    @SuppressWarnings("unchecked")
    static LineageNode fromMap(final Map<String, Object> map) {
        switch ((String) map.get("nodeType")) {
            case "RootContextNode":
                return RootContextNode.fromMap(map);

            case "ArrayNode":
                return ArrayNode.fromMap(map);

            case "ObjectNode":
                return GroupNode.fromMap(map);

            case "ValueFromSqlColumnNode":
                return ColumnRef.fromMap(map);

            default:
                throw new UnsupportedOperationException();
        }
    }
}
