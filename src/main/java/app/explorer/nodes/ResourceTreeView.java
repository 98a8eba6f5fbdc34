/*
 * Base SWT composite that shows resources in a JFace tree. The constructor builds the tree inside
 * an inner container, wraps it in a viewer, and creates the model and label provider. It then
 * wires drag and drop, the context menu, double-click and key bindings. Content loads
 * asynchronously: once the model's loadAsync completes, the input is set on the UI thread, and the
 * resulting future is kept for callers. Subclasses customize the view through protected hooks such
 * as createContentProvider, addNodeMenuItems, openNode, openFind and registerActions.
 */
package app.explorer.nodes;

import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import eldanex.mongodb.app.ConnectionController;
import app.sharing.ItemType;
import t3.utils.gui.ContextMenuItem;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.accel.ShortcutUtils;
import t3.utils.accel.ActionIds;
import t3.utils.accel.KeyListeners;
import t3.utils.accel.ShortcutTable;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.WidgetFactory2;
import t3.utils.swt.WidgetUtils;

public abstract class ResourceTreeView extends Composite {

    protected final AppWindow appWindow;
    public final Tree resourceTree;
    public final TreeViewer treeViewer;
    /**
     * Read by refresh, reload, the menu actions and the key bindings.
     */
    public TreeModel model;
    /**
     * Set only in applyContentProvider; stays null if the view was built with setContentProvider
     * false and no subclass calls it.
     */
    private CompletableFuture loadFuture;

    public ResourceTreeView(final AppWindow appWindow, final Composite parent, final WidgetFactory2 factory) {
        this(appWindow, parent, factory, null);
    }

    public ResourceTreeView(final AppWindow appWindow, final Composite parent, final WidgetFactory2 factory,
                            final ItemType preferredItemType) {
        this(appWindow, parent, factory, preferredItemType, true);
    }

    public ResourceTreeView(final AppWindow appWindow, final Composite parent, final WidgetFactory2 factory,
                            final ItemType preferredItemType, boolean setContentProvider) {
        super(parent, SWT.NONE);
        this.appWindow = appWindow;

        setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());
        setLayout(GridLayoutBuilder.create().build());

        // Order matters: the viewer must exist before createContentProvider, which passes
        // treeViewer to the model, and the model must exist before setupKeyBindings, which binds
        // to it.
        resourceTree = createTree(factory);
        treeViewer = createViewer(resourceTree);
        // Level 2 shows the top-level nodes already expanded one step.
        treeViewer.setAutoExpandLevel(2);
        // Overridable hooks called here run before a subclass's own field initializers, so
        // overrides cannot rely on subclass fields.
        model = createContentProvider(preferredItemType);
        applyLabelProvider(createLabelProvider());
        // With false, no content provider is set and no load starts until a subclass calls
        // applyContentProvider.
        if (setContentProvider) {
            applyContentProvider(model);
        }
        enableDragAndDrop(treeViewer);
        setupContextMenu(resourceTree);
        setupDoubleClick();
        setupKeyBindings(resourceTree);

        treeViewer.addTreeListener(new ExpansionListener(this));
    }

    public void refresh() {
        model.refresh();
    }

    public void reload() {
        model.reload();
    }

    protected Composite createContainer(final Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());
        container.setLayout(GridLayoutBuilder.create().build());

        return container;
    }

    protected TreeViewer createViewer(Tree tree) {
        return new TreeViewer(tree);
    }

    protected ConnectionController getMongoApp() {
        return appWindow.getConnectionApp();
    }

    protected NodeLabelProvider createLabelProvider() {
        return new NodeLabelProvider();
    }

    protected TreeModel createContentProvider(ItemType preferredTypeToLoad) {
        return new TreeModel(appWindow, treeViewer, preferredTypeToLoad);
    }

    private Tree createTree(WidgetFactory2 factory) {
        // The factory's control is cast to Tree and placed in an extra inner composite; both fill
        // and grab all space.
        Tree tree = (Tree) factory.createControl(createContainer(this));
        tree.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());
        return tree;
    }

    private void applyLabelProvider(NodeLabelProvider labelProvider) {
        treeViewer.setLabelProvider(labelProvider);
    }

    protected void applyContentProvider(TreeModel contentModel) {
        treeViewer.setContentProvider(contentModel);
        // The load runs off the UI thread and the input is set later through asyncExec on the
        // tree; failures are logged and mapped to null, so the stored future completes normally.
        loadFuture = contentModel.loadAsync().thenRun(() -> WidgetUtils.asyncExec(resourceTree, () -> {
                    treeViewer.setInput(contentModel.createInput(false));
                }))
                .exceptionally(e -> {
                    Logger.error(e);
                    return null;
                });
    }

    public CompletableFuture getLoadFuture() {
        return loadFuture;
    }

    private void enableDragAndDrop(final TreeViewer viewer) {
        Transfer[] transfers = new Transfer[] { TextTransfer.getInstance() };
        TreeDragDropHelper dragDrop = new TreeDragDropHelper(viewer);
        // Drag and drop use the same operations, with text as the only transfer type.
        final int operations = DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_TARGET_MOVE;
        viewer.addDragSupport(operations, transfers, dragDrop.createDragSourceListener());
        viewer.addDropSupport(operations, transfers, dragDrop.createDropTargetListener());
    }

    private void setupKeyBindings(final Tree tree) {
        final ShortcutTable acc = new ShortcutTable();
        registerActions(tree, acc);

        KeyListeners.attach(tree, acc);
    }

    protected void registerActions(final Tree tree, final ShortcutTable acc) {
        // Method references capture the model present at binding time, so a later reassignment of
        // model does not reach these shortcuts.
        acc.bindingFor(ActionIds.GENERAL_EXPAND_ALL).onTrigger(model::expandAll);
        acc.bindingFor(ActionIds.GENERAL_COLLAPSE_ALL).onTrigger(model::collapseAll);

        acc.bindingFor(ActionIds.FIND_REPLACE_OPEN_FIND).onTrigger(this::openFind);
    }

    protected void openFind() {
    }

    protected void setupContextMenu(Tree tree) {
        final Menu menu = new Menu(tree.getShell(), SWT.POP_UP);
        tree.setMenu(menu);

        // The menu is rebuilt on every show: old items are disposed first, and with no selection
        // it stays empty.
        menu.addMenuListener(MenuListener.menuShownAdapter(e -> {
            Arrays.stream(menu.getItems()).forEach(Widget::dispose);
            TreeItem[] selection = tree.getSelection();
            if (selection == null || selection.length == 0) {
                return;
            }
            // With several rows selected, only the first one drives the menu.
            Object element = selection[0].getData();
            if (element instanceof TreeNode2 node) {
                addNodeMenuItems(menu, node);
            } else {
                Logger.error("Unknown element found in Query Manager: " + element);
            }
        }));
    }

    protected void addNodeMenuItems(final Menu menu, final TreeNode2 node) {

    }

    protected void setupDoubleClick() {
        resourceTree.addMouseListener(MouseListener.mouseDoubleClickAdapter(e -> {
            // Only button 1, the primary button, opens a node.
            if (e.button != 1) {
                return;
            }

            TreeItem[] selection = resourceTree.getSelection();
            if (selection == null || selection.length == 0) {
                return;
            }
            Object element = selection[0].getData();
            if (element instanceof TreeNode2 node) {
                openNode(node);
            } else {
                Logger.error("Unknown element found in My Resources tree: " + element);
            }
        }));
    }

    protected void openNode(TreeNode2 p) {
        // The dispatcher chooses what opening means for each node type.
        p.acceptVisitor(new ActionDispatcher(this));
    }

    protected void toggleExpanded(TreeNode2 p) {
        // Flips the current state, so expanded becomes collapsed and back.
        treeViewer.setExpandedState(p, !treeViewer.getExpandedState(p));
    }

    public MenuItem addMenuItem(final Menu menu, final String text, final Consumer consumer) {
        return addMenuItemWithIcon(menu, text, null, consumer);
    }

    public ContextMenuItem addMenuItemWithIcon(final Menu menu, final String text, IconKey iconKey, final Consumer consumer) {
        ContextMenuItem info = new ContextMenuItem(menu, SWT.PUSH);
        info.setText(text);
        if (iconKey == null) {
            // With no icon, a blank image is set instead of leaving the image unset.
            info.setBlankImage();

        } else {
            info.setImage(IconRegistry2.getIcon(iconKey));
        }

        info.addSelectionListener(SelectionListener.widgetSelectedAdapter(consumer));

        return info;
    }

    public MenuItem createExpansionItem(final TreeNode2 p, Menu menu) {
        Collection<TreeNode2> c = p.getChildren();
        // Recursive options appear only if at least one child has children of its own.
        boolean hasIndirectChildren = c.stream()
                .anyMatch(n -> !n.getChildren().isEmpty());
        final MenuItem quickExpand;
        if (treeViewer.getExpandedState(p)) {
            quickExpand = addMenuItem(menu, "&Collapse", e -> model.collapse(p));
            if (hasIndirectChildren) {
                ShortcutUtils.setMenuAccelerator(addMenuItem(menu, "&Collapse recursively", e -> model.collapseRecursively()), ActionIds.GENERAL_COLLAPSE_RECURSIVELY);
            }
        } else {
            quickExpand = addMenuItem(menu, "&Expand", e -> model.expand(p));
            if (hasIndirectChildren) {
                ShortcutUtils.setMenuAccelerator(addMenuItem(menu, "&Expand recursively", e -> model.expandRecursively()), ActionIds.GENERAL_EXPAND_RECURSIVELY);
            }
        }
        // Connection folders also get whole-tree options: expand-all appears when fewer elements
        // are expanded than expandable, e.g. 3 of 5, and collapse-all when at least one is
        // expanded.
        if (p instanceof ConnectionFolder) {
            Object[] allExpanded = treeViewer.getExpandedElements();
            if (model.getExpandableElements().size() > allExpanded.length) {
                ShortcutUtils.setMenuAccelerator(addMenuItem(menu, "&Expand all folders", e -> model.expandAll()), ActionIds.GENERAL_EXPAND_ALL);
            }
            if (allExpanded.length > 0) {
                ShortcutUtils.setMenuAccelerator(addMenuItem(menu, "&Collapse all folders", e -> model.collapseAll()), ActionIds.GENERAL_COLLAPSE_ALL);
            }
        }
        // A childless node still gets the expand or collapse item, but disabled.
        quickExpand.setEnabled(!c.isEmpty());

        return quickExpand;
    }

}
