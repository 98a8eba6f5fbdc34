package t3.utils.tree;

/**
 * A collection or view in the connection tree.
 */
public abstract class TreeNode extends NamedNode {

    protected TreeNode(String name, ConnectionNode2 parent) {
        super(name, parent);
    }
}
