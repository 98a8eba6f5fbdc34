package t3.utils.nodes;

import t3.utils.tree.ConnectionNode2;

/**
 * A field defined for a new collection, shown in the tree with the collection it was made for.
 */
public class FieldNode extends ConnectionNode2 {

    public FieldNode(FieldInfo field, ConnectionNode2 parent) {
        super(field.getName(), parent);
    }
}
