package t3.eldanex.gui.results;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

import app.eldanex.gui.AppWindow;
import app.explorer.nodes.FilteredTreeModel;
import app.explorer.nodes.NodeLabelProvider;
import app.explorer.nodes.ResourceNode;
import app.explorer.nodes.TreeNode2;
import app.sharing.ItemType;
import t3.eldanex.gui.recent.ResourceRegistry;
import t3.eldanex.gui.sql.SqlTabTreeNodeProvider;
import t3.utils.gui.ResultAdapter;
import t3.utils.saved.ui.dialogs.QueryTabKind;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;

/**
 * The saved queries of one kind of query tab, as the query manager lists them: a search bar above
 * the resources tree (local queries and the shared folders), holding only saved queries and their
 * folders. Typing in the search bar keeps the queries whose name matches and the folders on their
 * way. The owner is told what the selection allows (ViewInfo) whenever it changes; a double click
 * applies the selected query, the context menu also sets it as the tab's default. The tree is read
 * again whenever the store of that kind of query changes, until the panel is closed.
 */
public class ResultPanel {

    private final ResourceRegistry registry;
    private final ResultTree tree;
    private final FilteredTreeModel model;
    private final Consumer onSelectionChanged;
    private final Consumer<ViewInfo> onViewChanged;
    private final Consumer onApply;
    private final Consumer onDefault;
    private final Runnable storeListener = this::reload;

    /**
     * @param searchParent       where the search bar goes
     * @param onSelectionChanged given the selected nodes
     * @param onViewChanged      given what the list shows now, for the toolbar
     * @param onApply            given the query double clicked or loaded from the menu
     * @param onDefault          given the query set as the tab's default from the menu
     */
    public ResultPanel(QueryTabKind tabKind, Composite tableParent, Composite searchParent, Consumer onSelectionChanged,
            Consumer<ViewInfo> onViewChanged, Consumer onApply, Consumer onDefault) {
        this.registry = registryOf(tabKind);
        this.onSelectionChanged = onSelectionChanged;
        this.onViewChanged = onViewChanged;
        this.onApply = onApply;
        this.onDefault = onDefault;

        tree = new ResultTree(tableParent, searchParent);
        TreeViewer viewer = tree.viewer;
        viewer.setLabelProvider(new NodeLabelProvider());
        model = new FilteredTreeModel(AppWindow.getInstance(), viewer, ItemType.BOOKMARK);
        model.setQueryFilter(tree);
        viewer.setContentProvider(model);

        viewer.addSelectionChangedListener(e -> {
            onSelectionChanged.accept(getSelectedItems());
            updateViewInfo();
        });
        viewer.addDoubleClickListener(e -> {
            List selected = getSelectedItems();
            if (!selected.isEmpty()) {
                onApply.accept(selected.get(0));
            }
        });
        tree.searchText.addModifyListener(e -> {
            viewer.refresh();
            if (!isTreeMode()) {
                viewer.expandAll();
            }
            updateViewInfo();
        });
        createMenu(viewer);

        registry.addListener(storeListener);
        reload();
    }

    /** The store of the tab's kind of saved query (SQL and aggregation queries have their own). */
    private static ResourceRegistry registryOf(QueryTabKind tabKind) {
        return switch (tabKind) {
            case SQL_TAB -> ResourceRegistry.forKind(SqlTabTreeNodeProvider.getItemType());
            case AGGREGATION_TAB -> ResourceRegistry.aggregateStore;
            default -> ResourceRegistry.sharedStore;
        };
    }

    private void createMenu(TreeViewer viewer) {
        Menu menu = new Menu(viewer.getTree());
        MenuItem load = new MenuItem(menu, SWT.PUSH);
        load.setText("Load");
        load.addListener(SWT.Selection, e -> firstSelected().ifPresent(onApply));
        MenuItem setDefault = new MenuItem(menu, SWT.PUSH);
        setDefault.setText("Set as Default");
        setDefault.addListener(SWT.Selection, e -> firstSelected().ifPresent(onDefault));
        menu.addListener(SWT.Show, e -> {
            boolean query = firstSelected().filter(n -> !((TreeNode2) n).isContainer()).isPresent();
            load.setEnabled(query);
            setDefault.setEnabled(query);
        });
        viewer.getTree().setMenu(menu);
    }

    private Optional<Object> firstSelected() {
        List selected = getSelectedItems();
        return selected.isEmpty() ? Optional.empty() : Optional.of(selected.get(0));
    }

    /** Reads the saved queries again and shows them, keeping the search. */
    private void reload() {
        model.loadAsync().thenRun(() -> WidgetUtils.runAsync(tree.viewer.getControl(), () -> {
            tree.viewer.setInput(model.createInput(false));
            if (!isTreeMode()) {
                tree.viewer.expandAll();
            }
            updateViewInfo();
        }));
    }

    private void updateViewInfo() {
        if (WidgetUtils.isNullOrDisposed(tree)) {
            return;
        }
        ViewInfo info = new ViewInfo();
        List selected = getSelectedItems();
        info.hasSelection = !selected.isEmpty();
        info.hasEntries = tree.viewer.getTree().getItemCount() > 0;
        if (info.hasSelection) {
            TreeNode2 node = (TreeNode2) selected.get(0);
            info.folderSelected = node.isContainer();
            info.readOnly = !node.isEditable();
            info.locked = node.isDisabled();
        }
        onViewChanged.accept(info);
    }

    /** Stops following the store; the widgets go with their parent. */
    public void closePanel() {
        registry.removeListener(storeListener);
    }

    /** The grid with its search bar. */
    public ResultAdapter getAdapter() {
        return tree;
    }

    public ResultTree getTree() {
        return tree;
    }

    /** The selected nodes (queries and folders), in the order shown. */
    public List getSelectedItems() {
        if (WidgetUtils.isNullOrDisposed(tree)) {
            return new ArrayList();
        }
        return new ArrayList(((IStructuredSelection) tree.viewer.getSelection()).toList());
    }

    /** True while the tree shows all the folders; false while a search narrows it. */
    public boolean isTreeMode() {
        return tree.findText().isEmpty();
    }

    /** Takes the selected nodes off the list at once, without waiting for the store. */
    public void removeSelectedItems() {
        tree.viewer.remove(getSelectedItems().toArray());
        updateViewInfo();
    }

    /** Selects and shows the query with that id (its resource id, or its key as text). */
    public void selectItem(Object id) {
        ResourceNode found = find(model.getRootNodes(), id);
        if (found != null) {
            tree.viewer.setSelection(new StructuredSelection(found), true);
        }
    }

    private static ResourceNode find(Collection nodes, Object id) {
        for (Object item : nodes) {
            if (item instanceof ResourceNode) {
                ResourceNode node = (ResourceNode) item;
                if (node.getResource() != null && Objects.equals(node.getResource().getId(), id)
                        || Objects.equals(node.getKey(), String.valueOf(id))) {
                    return node;
                }
            }
            if (item instanceof TreeNode2) {
                ResourceNode inner = find(((TreeNode2) item).getChildren(), id);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /** The tree of saved queries under its search bar. */
    public static final class ResultTree extends ResultAdapter {

        final Text searchText;
        final TreeViewer viewer;

        ResultTree(Composite parent, Composite searchParent) {
            super(parent, SWT.NONE);
            setLayoutData(GridDataBuilder.create().grab(true, true).build());
            setLayout(LayoutBuilder.singleColumn().build());
            searchText = new Text(searchParent, SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
            searchText.setMessage("Search");
            searchText.setLayoutData(GridDataBuilder.create().grab(true, false).build());
            viewer = new TreeViewer(this, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
            viewer.getTree().setLayoutData(GridDataBuilder.create().grab(true, true).build());
            viewer.setAutoExpandLevel(2);
        }

        @Override
        public Optional<String> findText() {
            String text = searchText.getText().trim();
            return text.isEmpty() ? Optional.empty() : Optional.of(text);
        }

        /**
         * Opens the nodes whose key is listed (and closes the others), as they were before the
         * tree was read again.
         */
        public void restoreExpanded(List<String> keys) {
            List<Object> open = new ArrayList<>();
            collect(viewer.getTree().getItems(), keys, open);
            viewer.setExpandedElements(open.toArray());
        }

        private static void collect(org.eclipse.swt.widgets.TreeItem[] items, List<String> keys, List<Object> open) {
            for (org.eclipse.swt.widgets.TreeItem item : items) {
                Object data = item.getData();
                if (data instanceof ResourceNode && keys.contains(((ResourceNode) data).getKey())
                        || data != null && keys.contains(String.valueOf(data))) {
                    open.add(data);
                }
                collect(item.getItems(), keys, open);
            }
        }
    }
}
