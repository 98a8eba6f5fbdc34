package t3.utils.d;

import org.eclipse.jface.viewers.StyledString;

/**
 * An element of the operations tree: it knows its parent and children, the text it is shown with
 * and whether it starts expanded.
 */
public interface TreeNode {

    Object[] getChildNodes();

    Object getParentNode();

    boolean hasChildNodes();

    /** The text the node is shown with, styled as the tree shows it. */
    StyledString getLabel();

    boolean isExpanded();
}
