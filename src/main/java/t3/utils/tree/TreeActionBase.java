package t3.utils.tree;

import java.util.Arrays;
import java.util.Objects;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import app.utils.connman.Connection2;
import t3.utils.swt.WidgetUtils;

/**
 * Base of the connection tree views: makes the tree and its viewer (connection nodes as input,
 * databases loaded on opening) and rebuilds the context menu each time it opens; the subclass
 * hooks the tree's default selection (a double click, Enter) to its action for the node. The selection helpers answer the questions the menus ask
 * (one node? all on one connection? all in one database?).
 */
public abstract class TreeActionBase {

    private final Composite parent;
    protected final Tree tree;
    /** The tree under the name the controller code uses. */
    protected final Tree control;
    protected final NodeTreeViewer viewer;
    /** The viewer under the name the controller code uses. */
    protected final NodeTreeViewer treeViewer;

    protected TreeActionBase(Composite parent) {
        this.parent = parent;
        tree = new Tree(parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        control = tree;
        viewer = new NodeTreeViewer(tree);
        treeViewer = viewer;

        Menu menu = new Menu(tree);
        tree.setMenu(menu);
        menu.addMenuListener(new MenuAdapter() {
            @Override
            public void menuShown(MenuEvent e) {
                for (MenuItem item : menu.getItems()) {
                    item.dispose();
                }
                buildContextMenu(menu);
            }
        });
    }

    /** Runs the default action for the node, e.g. opening a collection. */
    protected abstract void onItemActivated(Object node);

    /** Runs the default action for the selected node. */
    public abstract void activateSelected();

    /** Fills the (emptied) context menu for the current selection. */
    protected abstract void buildContextMenu(Menu menu);

    public Composite getParent() {
        return parent;
    }

    public Tree getTree() {
        return tree;
    }

    public NodeTreeViewer getViewer() {
        return viewer;
    }

    /** The selected nodes, in selection order. */
    public Object[] getSelectionData() {
        return ((IStructuredSelection) viewer.getSelection()).toArray();
    }

    /** The first selected node, or null. */
    public Object getSelectedObject() {
        return ((IStructuredSelection) viewer.getSelection()).getFirstElement();
    }

    /** The selected node when exactly one is selected, else null. */
    public Object getSingleSelectedObject() {
        Object[] selected = getSelectionData();
        return selected.length == 1 ? selected[0] : null;
    }

    public TreeItem[] getSelectedTreeItems() {
        return tree.getSelection();
    }

    /** The connection the node belongs to, or null for an object that is no tree node. */
    public Connection2 getConnectionSettings(Object node) {
        return node instanceof ConnectionNode2 n ? n.getConnection() : null;
    }

    /** True when all the nodes are of one kind (and there is at least one). */
    public boolean isUniformSelection(Object[] nodes) {
        return nodes.length > 0 && Arrays.stream(nodes).allMatch(n -> n != null && n.getClass() == nodes[0].getClass());
    }

    /** True when all the nodes belong to one connection. */
    public boolean allSameConnection(Object[] nodes) {
        return nodes.length > 0 && Arrays.stream(nodes).allMatch(n -> n instanceof ConnectionNode2 c
                && Objects.equals(c.getConnectionNode(), ((ConnectionNode2) nodes[0]).getConnectionNode()));
    }

    /** True when all the nodes are in one database. */
    public boolean allSameSchema(Object[] nodes) {
        return nodes.length > 0 && Arrays.stream(nodes).allMatch(n -> n instanceof ChangeEvent c
                && nodes[0] instanceof ChangeEvent first
                && Objects.equals(c.getDatabaseNode(), first.getDatabaseNode()));
    }

    /** Copied databases are pasted onto one connection. */
    public boolean isPasteTarget(Object[] nodes) {
        return nodes.length == 1 && nodes[0] instanceof ConnectionNode;
    }

    /** Redraws the selected nodes with what the model holds. */
    public void refreshSelected() {
        for (Object node : getSelectionData()) {
            viewer.refresh(node, true);
        }
    }

    public void refreshSelectedItem() {
        Object node = getSelectedObject();
        if (node != null) {
            viewer.refresh(node, true);
        }
    }

    /** Reads the selected databases (or the databases of the selected folders) again from the server. */
    public void reloadSelected() {
        for (Object node : getSelectionData()) {
            if (node instanceof t3.utils.tree.nodes.ContainerNode f) {
                node = f.getParent();
            }
            if (node instanceof DatabaseNode d) {
                d.loadChildren(f -> runInUi(() -> viewer.refresh(f, true)));
            }
        }
        refreshSelected();
    }

    /** Runs the code on the UI thread, at once when already there. */
    public void runInUi(Runnable code) {
        WidgetUtils.runOnUiThread(tree, code);
    }
}
