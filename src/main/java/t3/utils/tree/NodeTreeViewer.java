package t3.utils.tree;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Tree;

/**
 * The viewer of a connection tree: shows the tree's nodes with the tree's content and label
 * providers, so every view of the connection tree draws its nodes alike.
 */
public class NodeTreeViewer extends TreeViewer {

    public NodeTreeViewer(Tree tree) {
        super(tree);
        setContentProvider(new DatabaseContentProvider(this, SWT.NONE));
        setLabelProvider(new DelegatingStyledCellLabelProvider(new DatabaseLabelProvider()));
    }
}
