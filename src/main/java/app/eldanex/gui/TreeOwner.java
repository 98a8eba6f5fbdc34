package app.eldanex.gui;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Tree;

/**
 * The viewer of a tree of connections, databases and collections. Subclasses may decide when a
 * new selection counts as the same as the current one (see TreeSelectionComparator).
 */
public class TreeOwner extends TreeViewer {

    public TreeOwner(Tree tree) {
        super(tree);
    }
}
