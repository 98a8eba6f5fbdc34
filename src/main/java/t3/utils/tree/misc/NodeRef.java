package t3.utils.tree.misc;

import t3.utils.tree.ChangeEvent;
import t3.utils.tree.ConnectionNode2;

/**
 * A node that stands for a part of a database elsewhere in the tree; activating it only expands it.
 */
public abstract class NodeRef extends ChangeEvent {

    protected NodeRef(String name, ConnectionNode2 parent) {
        super(name, parent);
    }
}
