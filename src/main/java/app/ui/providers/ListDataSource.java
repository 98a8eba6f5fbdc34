package app.ui.providers;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

import app.explorer.nodes.TreeNode2;

/**
 * Tree content over a fixed list of explorer nodes: the list gives the top level, each node its
 * own children.
 */
public class ListDataSource implements ITreeContentProvider {

    private final List nodes;

    public ListDataSource(List nodes) {
        this.nodes = nodes;
    }

    @Override
    public Object[] getElements(Object inputElement) {
        return nodes.toArray();
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        return parentElement instanceof TreeNode2 node ? node.getChildren().toArray() : new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        return element instanceof TreeNode2 node ? node.getParent() : null;
    }

    @Override
    public boolean hasChildren(Object element) {
        return element instanceof TreeNode2 node && node.hasChildren();
    }
}
