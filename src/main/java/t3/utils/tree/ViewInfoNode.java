package t3.utils.tree;

/**
 * A view as the tabs showing it see it.
 */
public abstract class ViewInfoNode extends ViewInfo {

    protected ViewInfoNode(String name, ConnectionNode2 parent) {
        super(name, parent);
    }
}
