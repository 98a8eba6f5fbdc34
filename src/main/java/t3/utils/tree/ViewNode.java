package t3.utils.tree;

/**
 * A view in the connection tree. Views are read-only: their documents come from the pipeline.
 */
public abstract class ViewNode extends NamespaceNode {

    protected ViewNode(String name, ConnectionNode2 parent) {
        super(name, parent);
    }

    public boolean isReadOnly() {
        return true;
    }
}
