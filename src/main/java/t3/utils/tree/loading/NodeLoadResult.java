package t3.utils.tree.loading;

import t3.utils.tree.ConnectionNode2;

/**
 * A part of the tree that is read from the server as a whole; loading a database reports each
 * such part once it is filled, so the viewer can redraw it.
 */
public abstract class NodeLoadResult extends ConnectionNode2 {

    protected NodeLoadResult(String name, ConnectionNode2 parent) {
        super(name, parent);
    }
}
