/*
 * Lets the user pick collections or views from one connection's tree and exposes the choice as a
 * list of CollectionRef values. The dialog area holds a label, a Refresh tool item and a tree. The
 * tree's input is a single ConnectionNode for the connection. Every selection change runs
 * updateSelection, which rebuilds the selected list from the non-excluded collections and views
 * and enables OK only when that list is non-empty. An optional preselected ref is consumed by the
 * first updateSelection, which expands and selects its database. A double-click on a collection or
 * view confirms the dialog, and a double-click on any other expandable node expands it.
 */
package t3.eldanex.gui.sqlexport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.NodeComparator;
import app.eldanex.gui.TreeOwner;
import t3.utils.accel.ActionIds;
import t3.utils.accel.KeyListeners;
import t3.utils.accel.ShortcutTable;
import app.utils.connman.Connection2;
import t3.utils.gui.ContextMenuItem;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.tree.ChangeEvent;
import t3.utils.tree.CollectionInfo;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ConnectionNode2;
import t3.utils.tree.DatabaseContentProvider;
import t3.utils.tree.DatabaseLabelProvider;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.ViewItem;
import t3.utils.swt.WidgetFactory2;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

/**
 * Dialog for picking collections or views from a connection's tree.
 * The user can double-click an entry or hit OK to confirm the selection.
 */
public class CollectionPickerDialog extends BaseDialog {
    private Connection2 connection;
    private TreeViewer treeViewer;
    private ToolItem refreshItem;
    /**
     * Raw list of CollectionRef written only by updateSelection; it stays null until
     * updateSelection first runs.
     */
    private List selected;
    /**
     * Combined as 4 | treeStyle for the content provider in createTree; setExpandable switches it
     * between 8 and 0.
     */
    private int treeStyle = 8;
    /**
     * Read once by the first updateSelection and then set to null, so the preselection is applied
     * at most once.
     */
    private CollectionRef preselected;
    /**
     * Popup menu on the tree whose items are disposed and recreated by fillContextMenu each time
     * it is shown.
     */
    private Menu contextMenu;

    public CollectionPickerDialog(Shell shell, Connection2 connection) {
        super(shell);
        this.connection = connection;
    }

    public CollectionPickerDialog(Shell shell, Connection2 connection, CollectionRef preselected) {
        super(shell);
        this.connection = connection;
        this.preselected = preselected;
    }

    /**
     * Returns the live list, or null if updateSelection has never run; after a preselection it
     * holds only the preselected ref.
     */
    public List getSelected() {
        return selected;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Select a Collection or View");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        // The 500x300 size hint plus fill and grab on both axes lets the tree take all the space
        // that is left.
        composite.setLayoutData(GridDataBuilder.create().setSizeHint(500, 300).setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, true).build());
        composite.setLayout(LayoutBuilder.withMargins().setMargins(8, 8, 15, 0).build());
        Label label = new Label(composite, SWT.NONE);
        label.setText("Please select a collection or view:");
        label.setLayoutData(GridDataBuilder.create().setAlignment(SWT.LEFT, SWT.CENTER).setSpan(1, 1).setGrabExcessSpace(true, false).build());
        ToolBar bar = (ToolBar) WidgetFactory2.TOOLBAR.create(composite);
        refreshItem = new ToolItem(bar, SWT.PUSH);
        refreshItem.setText("Refresh");
        // Starts disabled; updateSelection enables it whenever the tree selection is non-empty,
        // and the refresh shortcut checks this same flag.
        refreshItem.setEnabled(false);
        refreshItem.setImage(IconRegistry2.getIcon(IconKey.Refresh));
        refreshItem.addSelectionListener(new RefreshListener(this));
        createTree(composite);
        // The input is a one-element list, so the connection is the only root; updateSelection
        // later casts element 0 of this list back to ConnectionNode.
        treeViewer.setInput(Collections.singletonList(ConnectionNode.of(connection)));
        treeViewer.refresh();
        treeViewer.addSelectionChangedListener(event -> {
            updateSelection();
        });
        createContextMenu();
        return composite;
    }

    private void createContextMenu() {
        Tree tree = treeViewer.getTree();
        contextMenu = new Menu(tree.getShell(), SWT.POP_UP);
        tree.setMenu(contextMenu);
        contextMenu.addMenuListener(new TreeContextMenuListener(this));
    }

    /**
     * Called from TreeContextMenuListener.menuShown; rebuilding on every show makes the Refresh
     * item's enabled state match the current selection.
     */
    final void fillContextMenu() {
        MenuItem[] items = contextMenu.getItems();
        for (MenuItem item : items) {
            item.dispose();
        }
        ContextMenuItem refreshMenuItem = new ContextMenuItem(contextMenu, SWT.NONE);
        refreshMenuItem.setText("Refresh");
        refreshMenuItem.setImage(IconRegistry2.getIcon(IconKey.Refresh));
        // Same rule as the toolbar item: enabled only when at least one tree element is selected.
        refreshMenuItem.setEnabled(!treeViewer.getStructuredSelection().toList().isEmpty());
        refreshMenuItem.addSelectionListener(new RefreshSelectionListener(this));
        refreshMenuItem.setAccelerator(ActionIds.CONNECTION_TREE_REFRESH_ALL.getFirstAccelerator());
    }

    /**
     * Does nothing unless the first selected element is a ConnectionNode2. The tree input is
     * rebuilt once the connection refresh completes.
     */
    final void refresh() {
        // Only the first selected element counts; a database, collection or view selected first
        // makes this a no-op.
        Object first = treeViewer.getStructuredSelection().getFirstElement();
        if (!(first instanceof ConnectionNode2)) {
            return;
        }
        ConnectionNode2 connectionNode = (ConnectionNode2) first;
        Runnable runnable = () -> {
            // Runs after the connection refresh finishes; it rebuilds the tree input from the
            // dialog's connection and refocuses the tree.
            reloadInput(true);
        };
        AppWindow.getInstance().getConnectionApp().refreshConnection(connectionNode.getConnectionId(), connectionNode, runnable);
    }

    /**
     * With false, the input is left alone and only focus goes back to the tree.
     */
    private void reloadInput(boolean bln) {
        if (bln) {
            treeViewer.setInput(Collections.singletonList(ConnectionNode.of(connection)));
        }
        treeViewer.getTree().setFocus();
    }

    protected void createTree(Composite parent) {
        Tree tree = (Tree) WidgetFactory2.TREE.create(parent);
        tree.setLinesVisible(false);
        tree.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrabExcessSpace(true, true).setSpan(2, 1).build());
        TreeOwner owner = new TreeOwner(tree);
        owner.setComparator(new NodeComparator(owner));
        treeViewer = owner;
        // With the default treeStyle of 8 the flags passed are 12; after setExpandable(false) they
        // are 4.
        DatabaseContentProvider contentProvider = new DatabaseContentProvider(treeViewer, 4 | treeStyle);
        treeViewer.setContentProvider(contentProvider);
        DatabaseLabelProvider labelProvider = new DatabaseLabelProvider();
        treeViewer.setLabelProvider(new DelegatingStyledCellLabelProvider(labelProvider));
        // Level 2 expands the single connection root so its children are visible without a click.
        treeViewer.setAutoExpandLevel(2);
        treeViewer.addSelectionChangedListener(event -> {
            updateSelection();
        });
        ShortcutTable shortcuts = new ShortcutTable();
        // The shortcut fires refresh only while the toolbar Refresh item is enabled, that is, only
        // while something is selected.
        shortcuts.bindingFor(ActionIds.CONNECTION_TREE_REFRESH_ALL).setEnabledWhen((Predicate<Void>) v -> refreshItem.getEnabled()).setAction(this::refresh);
        treeViewer.getTree().addKeyListener(KeyListeners.keyListener(shortcuts));
        treeViewer.addDoubleClickListener(event -> {
            IStructuredSelection selection = (IStructuredSelection) event.getSelection();
            if (selection == null || selection.isEmpty()) {
                return;
            }
            Object firstElement = selection.getFirstElement();
            // Collections and views confirm the dialog, but only if updateSelection kept them; an
            // excluded collection leaves selected empty and nothing happens.
            if (firstElement instanceof CollectionInfo || firstElement instanceof ViewItem) {
                updateSelection();
                if (!selected.isEmpty()) {
                    okPressed();
                }
            } else if (treeViewer.isExpandable(firstElement)) {
                treeViewer.setExpandedState(firstElement, true);
            }
        });
    }

    @Override
    protected void validateSelection() {
        updateSelection();
    }

    /**
     * Keeps only collections and views not excluded, mapped to CollectionRef(database, name). OK (button
     * id 0) is enabled only when the result is non-empty.
     */
    private void updateSelection() {
        IStructuredSelection structuredSelection = treeViewer.getStructuredSelection();
        refreshItem.setEnabled(!structuredSelection.isEmpty());
        // The cast relies on CollectionInfo and ViewItem both being ChangeEvent. For example,
        // selecting a database plus two collections, one of them excluded, yields a one-element
        // list.
        this.selected = (List) ((List<Object>) structuredSelection.toList()).stream()
                .filter(o -> o instanceof CollectionInfo || o instanceof ViewItem)
                .map(ChangeEvent.class::cast)
                .filter(item -> !item.isExcluded())
                .map(item -> new CollectionRef(item.getDatabaseName(), item.getName()))
                .collect(Collectors.toList());
        // The preselected entry is applied once; its database is then expanded and selected in the tree
        if (null != preselected) {
            List preselectedList = new ArrayList();
            preselectedList.add(preselected);
            // The viewer is refreshed before its input is read to find the preselected database.
            treeViewer.refresh();
            DatabaseNode node = ((ConnectionNode) ((List) treeViewer.getInput()).get(0)).findDatabase(preselected.getDatabase());
            // Cleared before setSelection below, because setSelection fires a selection change
            // that re-enters this method. The nested call then just recomputes from the database
            // node and yields an empty list. Without clearing, the re-entry would repeat this
            // block without end.
            preselected = null;
            if (null != node) {
                treeViewer.setExpandedState(node, true);
                treeViewer.setSelection(new StructuredSelection(node));
            }
            // Overrides whatever the nested call computed, so OK is enabled for the preselected
            // ref even though the tree shows its database selected.
            selected = preselectedList;
        }
        getButton(0).setEnabled(!selected.isEmpty());
    }

    /**
     * treeStyle is read only in createTree, so this has an effect only if called before the dialog
     * area is built; it returns this for chaining.
     */
    public CollectionPickerDialog setExpandable(boolean bln) {
        this.treeStyle = bln ? 8 : 0;
        return this;
    }
}
