package t3.utils.tree;

/**
 * A database child as the tree redraws it.
 */
public abstract class ChildNode extends ChildItem {

    protected ChildNode(String name, ConnectionNode2 parent) {
        super(name, parent);
    }
}
