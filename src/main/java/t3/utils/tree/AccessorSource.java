package t3.utils.tree;

/**
 * A node that points at another object (a saved query, a tab...); activating it opens that object.
 */
public abstract class AccessorSource extends ConnectionNode2 {

    protected AccessorSource(String name, ConnectionNode2 parent) {
        super(name, parent);
    }

    public abstract Object getLinkedObject();
}
