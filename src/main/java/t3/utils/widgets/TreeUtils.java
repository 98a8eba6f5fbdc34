package t3.utils.widgets;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Expands and collapses the selected nodes of a tree, for the expand/collapse shortcuts and after
 * a paste has put new children under the selected node.
 */
public final class TreeUtils {

    private TreeUtils() {
    }

    /** Opens the selected nodes one level, or with all their descendants when recursive. */
    public static void expand(AbstractTreeViewer viewer, boolean recursive) {
        for (Object node : ((IStructuredSelection) viewer.getStructuredSelection()).toList()) {
            viewer.expandToLevel(node, recursive ? AbstractTreeViewer.ALL_LEVELS : 1);
        }
    }

    /** Closes the selected nodes; when recursive, their descendants are closed too. */
    public static void collapse(AbstractTreeViewer viewer, boolean recursive) {
        for (Object node : ((IStructuredSelection) viewer.getStructuredSelection()).toList()) {
            viewer.collapseToLevel(node, recursive ? AbstractTreeViewer.ALL_LEVELS : 1);
        }
    }
}
