package t3.utils.tree;

/**
 * A database child that can be copied to another database (collections, views, buckets).
 */
public abstract class ItemNode extends ChildNode {

    protected ItemNode(String name, ConnectionNode2 parent) {
        super(name, parent);
    }

    /** System collections are kept by the server itself and are not copied. */
    public boolean isCopyable() {
        return !(this instanceof SystemCollectionItem);
    }
}
