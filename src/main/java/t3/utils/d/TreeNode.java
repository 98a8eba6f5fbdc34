package t3.utils.d;

/**
 * An element of the operations tree: it knows its parent and children, the text it is shown with
 * and whether it starts expanded.
 */
public interface TreeNode {

    Object[] getChildNodes();

    Object getParentNode();

    boolean hasChildNodes();

    String getLabel();

    boolean isExpanded();
}
