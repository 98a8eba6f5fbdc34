package app.eldanex.gui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;

import app.utils.connman.Connection2;
import app.utils.connman.MongoConnection;
import t3.utils.tree.ConnectionNode2;
import t3.utils.tree.DatabaseContentProvider;
import t3.utils.tree.DatabaseLabelProvider;

/**
 * A copy of the connection tree inside a dialog or wizard page, to pick a source (a connection,
 * a database, a collection): it shows the open connections of the main window and tells the
 * owner each new selection. Its menu refreshes the tree and closes connections.
 */
public class ConnectionTreeView {

    private final Tree tree;
    private final TreeSelectionComparator viewer;
    private final Consumer<IStructuredSelection> onSelect;
    private final Connection2 initialConnection;

    /**
     * @param multi several nodes may be selected
     * @param visibleRows how many rows the tree shows without scrolling
     * @param onSelect gets each new selection
     * @param initialConnection the connection whose node is selected first, or null
     */
    public ConnectionTreeView(Composite parent, boolean multi, int visibleRows, Consumer<IStructuredSelection> onSelect,
            Connection2 initialConnection) {
        this.onSelect = onSelect;
        this.initialConnection = initialConnection;
        tree = new Tree(parent, (multi ? SWT.MULTI : SWT.SINGLE) | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.heightHint = tree.getItemHeight() * visibleRows;
        tree.setLayoutData(data);
        viewer = new TreeSelectionComparator(this, tree);
        viewer.setContentProvider(new DatabaseContentProvider(viewer, SWT.NONE));
        viewer.setLabelProvider(new DelegatingStyledCellLabelProvider(new DatabaseLabelProvider()));
        viewer.addSelectionChangedListener(e -> onSelectionChanged());
        reloadTree();
        createMenu();
    }

    private void createMenu() {
        Menu menu = new Menu(tree);
        menuItem(menu, "Refresh").addSelectionListener(new RefreshTreeAction(this));
        new MenuItem(menu, SWT.SEPARATOR);
        menuItem(menu, "Disconnect").addSelectionListener(new DisconnectSelectedAction(this));
        menuItem(menu, "Disconnect Others").addSelectionListener(new OwnerDelegateListener(this));
        menuItem(menu, "Disconnect All").addSelectionListener(new DisconnectAllAction(this));
        tree.setMenu(menu);
    }

    private static MenuItem menuItem(Menu menu, String text) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        return item;
    }

    /** Selects and shows the node of the connection the view was opened with. */
    public void initialize() {
        if (initialConnection == null) {
            return;
        }
        for (Object node : topLevelNodes()) {
            if (node instanceof ConnectionNode2 && ((ConnectionNode2) node).getConnection() == initialConnection) {
                viewer.setSelection(new StructuredSelection(node), true);
                viewer.setExpandedState(node, true);
                return;
            }
        }
    }

    /** Hands the current selection to the owner. */
    public void onSelectionChanged() {
        onSelect.accept(viewer.getStructuredSelection());
    }

    /** Shows the open connections of the main window again. */
    public void reloadTree() {
        AppWindow window = AppWindow.getInstance();
        Object input = window == null || window.getTreeWrapper() == null ? null
                : window.getTreeWrapper().getViewer().getInput();
        viewer.setInput(input);
    }

    public void refresh() {
        viewer.refresh();
    }

    public void dispose() {
        tree.dispose();
    }

    private List<Object> topLevelNodes() {
        Object input = viewer.getInput();
        return input instanceof Collection ? new ArrayList<>((Collection<?>) input) : List.of();
    }

    /** The connections of the selected nodes, each once. */
    private Set<Connection2> selectedConnections() {
        Set<Connection2> connections = new LinkedHashSet<>();
        for (Object node : viewer.getStructuredSelection().toList()) {
            if (node instanceof ConnectionNode2 && ((ConnectionNode2) node).getConnection() != null) {
                connections.add(((ConnectionNode2) node).getConnection());
            }
        }
        return connections;
    }

    public void disconnectSelected() {
        selectedConnections().forEach(this::disconnect);
        reloadTree();
    }

    /** Closes every open connection that no selected node belongs to. */
    public void disconnectUnselected() {
        Set<Connection2> keep = selectedConnections();
        for (Object node : topLevelNodes()) {
            if (node instanceof ConnectionNode2) {
                Connection2 connection = ((ConnectionNode2) node).getConnection();
                if (connection != null && !keep.contains(connection)) {
                    disconnect(connection);
                }
            }
        }
        reloadTree();
    }

    public void disconnectAll() {
        AppWindow.getInstance().getConnectionApp().disconnectAll();
        reloadTree();
    }

    private void disconnect(Connection2 connection) {
        AppWindow.getInstance().getConnectionApp().disconnect((MongoConnection) connection);
    }
}
