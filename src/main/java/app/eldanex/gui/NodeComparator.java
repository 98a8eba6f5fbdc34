/*
 * Orders tree viewer elements. Through categories, group nodes come first and accessor sources
 * last. Database nodes and change events are sorted by name with the viewer's comparator, and
 * every other element uses the default comparison.
 */
package app.eldanex.gui;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

public class NodeComparator extends ViewerComparator {
    final TreeOwner owner;

    public NodeComparator(TreeOwner owner) {
        this.owner = owner;
    }

    @Override
    public int compare(Viewer viewer, Object o1, Object o2) {
        // Name sorting applies only when both elements are database nodes or change events and are
        // also tree nodes; any other pair falls back to the default, which compares categories and
        // then labels.
        if (!isSortable(o1) || !isSortable(o2)) {
            return super.compare(viewer, o1, o2);
        }
        if (!(o1 instanceof t3.utils.tree.TreeNode)) {
            return super.compare(viewer, o1, o2);
        }
        if (!(o2 instanceof t3.utils.tree.TreeNode)) {
            return super.compare(viewer, o1, o2);
        }
        t3.utils.tree.TreeNode first = (t3.utils.tree.TreeNode) o1;
        t3.utils.tree.TreeNode second = (t3.utils.tree.TreeNode) o2;
        return getComparator().compare(first.getName(), second.getName());
    }

    @Override
    public int category(Object element) {
        // Lower categories sort earlier: -1 puts groups ahead of plain elements at 0, and 1 puts
        // accessor sources after them.
        if (element instanceof t3.utils.tree.GroupNode) {
            return -1;
        }
        if (element instanceof t3.utils.tree.AccessorSource) {
            return 1;
        }
        return super.category(element);
    }

    private boolean isSortable(Object element) {
        return (element instanceof t3.utils.tree.DatabaseNode) || (element instanceof t3.utils.tree.ChangeEvent);
    }
}
