package t3.utils.tree;

/**
 * A collection or view that queries can be run on.
 */
public abstract class NamespaceNode extends TreeNode {

    protected NamespaceNode(String name, ConnectionNode2 parent) {
        super(name, parent);
    }
}
