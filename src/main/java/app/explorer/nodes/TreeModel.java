package app.explorer.nodes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.sharing.ItemType;
import app.sharing.SharedFolder;
import app.sharing.cache.CacheUpdatedListener;
import app.sharing.cache.SharedFolderCache;
import app.sharing.cache.UpdateType;
import app.utils.connman.ConnectionManager;
import app.utils.connman.SqlConnectionManager;
import t3.auth.AccessManager;
import t3.eldanex.gui.recent.ResourceRegistry;
import t3.tasks.IdFormatter;
import t3.utils.FeatureFlags;
import t3.utils.swt.WidgetUtils;

/**
 * Content of the My Resources trees. The top level holds the local resources, the local
 * repositories, the Access Manager resources, one node per shared folder and, when no item type
 * is preferred, the pending invitations and Quick Share requests. Changes to the shared folders
 * arrive from the folder cache and are passed to the change listeners with the folder's node.
 */
public class TreeModel implements ITreeContentProvider {

    protected final AppWindow appWindow;
    final TreeViewer treeViewer;
    /** The only kind of item the tree shows; null for every kind. */
    private final ItemType preferredItemType;
    /** Top-level nodes, in display order. Synchronized; iterating it needs its lock. */
    public final List<TreeNode> nodes = Collections.synchronizedList(new ArrayList<>());
    private final Set<BiConsumer<ConnectionNode, String>> changeListeners = new LinkedHashSet<>();
    /** Keys of the resource nodes the user has open, so they open again after a reload. */
    private final Set<String> expandedKeys = Collections.synchronizedSet(new LinkedHashSet<>());
    private final CacheUpdatedListener folderListener = this::foldersUpdated;
    /** Told by the stores of the local resources when they were written; shows the change at once. */
    private final Runnable storeListener = this::refresh;

    public TreeModel(AppWindow appWindow, TreeViewer treeViewer, ItemType preferredItemType) {
        this.appWindow = appWindow;
        this.treeViewer = treeViewer;
        this.preferredItemType = preferredItemType;
        SharedFolderCache.INSTANCE.addCacheUpdatedListener(folderListener);
        treeViewer.getControl().addDisposeListener(e -> SharedFolderCache.INSTANCE.removeCacheUpdatedListener(folderListener));
        List<ResourceRegistry> queryStores = List.of(ResourceRegistry.projectStore, ResourceRegistry.sqlStore,
                ResourceRegistry.mapStore, ResourceRegistry.sharedStore, ResourceRegistry.aggregateStore);
        ConnectionManager.getInstance().getConnectionTree().addListener(storeListener);
        SqlConnectionManager.getInstance().getConnectionTree().addListener(storeListener);
        IdFormatter.getInstance().addListener(storeListener);
        queryStores.forEach(r -> r.addListener(storeListener));
        treeViewer.getControl().addDisposeListener(e -> {
            ConnectionManager.getInstance().getConnectionTree().removeListener(storeListener);
            SqlConnectionManager.getInstance().getConnectionTree().removeListener(storeListener);
            IdFormatter.getInstance().removeListener(storeListener);
            queryStores.forEach(r -> r.removeListener(storeListener));
        });
    }

    /** Builds the top-level nodes off the UI thread; their children load with them. */
    public CompletableFuture<Void> loadAsync() {
        return CompletableFuture.runAsync(this::buildNodes);
    }

    private void buildNodes() {
        List<TreeNode> built = new ArrayList<>();
        built.add(new LocalResourcesFolder(preferredItemType));
        synchronized (nodes) {
            // Repositories the user added stay; everything else is rebuilt.
            nodes.stream().filter(t3.repositories.LocalGitRepository.class::isInstance).forEach(built::add);
        }
        if (FeatureFlags.ACCESS_MANAGER.isEnabled() && AccessManager.getInstance().isEnabled()) {
            built.add(new AccessManagerFolder(preferredItemType));
        }
        if (FeatureFlags.TEAM_SHARING.isEnabled()) {
            for (SharedFolder folder : (List<SharedFolder>) SharedFolderCache.INSTANCE.getSharedFolders()) {
                built.add(new ConnectionNode(folder, preferredItemType));
            }
            if (preferredItemType == null) {
                SharedInvitesFolder invites = new SharedInvitesFolder();
                invites.refresh();
                built.add(invites);
                QuickShareFolder quickShares = new QuickShareFolder();
                quickShares.refresh();
                built.add(quickShares);
            }
        }
        synchronized (nodes) {
            nodes.clear();
            nodes.addAll(built);
        }
    }

    /**
     * The viewer's input; the model itself answers getElements for it. A reset input starts with
     * every node closed.
     */
    public Object createInput(boolean reset) {
        if (reset) {
            expandedKeys.clear();
        }
        return this;
    }

    public List<TreeNode> getRootNodes() {
        synchronized (nodes) {
            return new ArrayList<>(nodes);
        }
    }

    @Override
    public Object[] getElements(Object inputElement) {
        return getRootNodes().toArray();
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
        return element instanceof TreeNode2 node && !node.isLeaf() && node.hasChildren();
    }

    /** Rebuilds every node's children from what is loaded and redraws. */
    public void refresh() {
        getRootNodes().forEach(TreeNode2::refresh);
        WidgetUtils.runAsync(treeViewer.getControl(), this::redraw);
    }

    /** Loads everything again, then shows it with the open nodes opened again. */
    public void reload() {
        loadAsync().thenRun(() -> WidgetUtils.runAsync(treeViewer.getControl(), () -> {
            treeViewer.setInput(createInput(false));
            restoreExpanded();
        })).exceptionally(e -> {
            Logger.error(e);
            return null;
        });
    }

    /** The top-level nodes changed (a repository was added): show them. */
    public void fireChanged() {
        WidgetUtils.runAsync(treeViewer.getControl(), this::redraw);
    }

    private void redraw() {
        Object[] expanded = treeViewer.getExpandedElements();
        treeViewer.refresh();
        treeViewer.setExpandedElements(expanded);
    }

    private void restoreExpanded() {
        Collection<Object> open = new ArrayList<>();
        for (TreeNode2 node : getExpandableElements()) {
            if (node instanceof ResourceNode r && expandedKeys.contains(r.getKey())) {
                open.add(node);
            }
        }
        open.forEach(n -> treeViewer.setExpandedState(n, true));
    }

    /**
     * Called with the folders the cache reports changed: a changed folder's node is rebuilt, the
     * tree reloaded when a folder came or went, and the listeners told either way.
     */
    private void foldersUpdated(Map<Object, UpdateType> updates) {
        boolean structureChanged = false;
        for (Map.Entry<Object, UpdateType> e : updates.entrySet()) {
            if (!(e.getKey() instanceof SharedFolder folder)) {
                continue;
            }
            ConnectionNode node = findNode(folder);
            if (node == null || e.getValue() == UpdateType.DELETED) {
                structureChanged = true;
            } else {
                node.refresh();
            }
            String id = folder.getId() == null ? null : folder.getId().toHexString();
            changeListeners.forEach(l -> l.accept(node, id));
        }
        if (structureChanged) {
            reload();
        } else if (!updates.isEmpty()) {
            WidgetUtils.runAsync(treeViewer.getControl(), this::redraw);
        }
    }

    private ConnectionNode findNode(SharedFolder folder) {
        for (TreeNode node : getRootNodes()) {
            if (node instanceof ConnectionNode c && c.getSharedFolder().equals(folder)) {
                return c;
            }
        }
        return null;
    }

    public void addChangeListener(BiConsumer<ConnectionNode, String> listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(BiConsumer<ConnectionNode, String> listener) {
        changeListeners.remove(listener);
    }

    public void nodeExpanded(ResourceNode node) {
        if (node.getKey() != null) {
            expandedKeys.add(node.getKey());
        }
    }

    public void nodeCollapsed(ResourceNode node) {
        expandedKeys.remove(node.getKey());
    }

    /** Every node in the tree that has children, depth first. */
    public List<TreeNode2> getExpandableElements() {
        List<TreeNode2> result = new ArrayList<>();
        List<TreeNode2> todo = new ArrayList<>(getRootNodes());
        while (!todo.isEmpty()) {
            TreeNode2 node = todo.remove(todo.size() - 1);
            Collection<TreeNode2> children = node.getChildren();
            if (!children.isEmpty()) {
                result.add(node);
                todo.addAll(children);
            }
        }
        return result;
    }

    public void expand(TreeNode2 node) {
        treeViewer.setExpandedState(node, true);
    }

    public void collapse(TreeNode2 node) {
        treeViewer.setExpandedState(node, false);
    }

    public void expandAll() {
        treeViewer.expandAll();
    }

    public void collapseAll() {
        treeViewer.collapseAll();
    }

    /** Opens the selected node and everything below it. */
    public void expandRecursively() {
        for (Object o : treeViewer.getStructuredSelection().toList()) {
            treeViewer.expandToLevel(o, AbstractTreeViewer.ALL_LEVELS);
        }
    }

    /** Closes the selected node and everything below it. */
    public void collapseRecursively() {
        for (Object o : treeViewer.getStructuredSelection().toList()) {
            treeViewer.collapseToLevel(o, AbstractTreeViewer.ALL_LEVELS);
        }
    }
}
