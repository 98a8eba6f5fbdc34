/*
 * Builds the queries branch under a connection folder. Local folders gather bookmarked items from
 * the map, aggregate, SQL, shared and project stores. Shared folders take every registered store
 * whose folder id is in the parent connection's shared folder. refresh turns these items into
 * nodes, nests each under the node of its parent item, and keeps as children only the nodes left
 * directly under this folder. The name counts the non-folder items from the last refresh.
 */
package app.explorer.nodes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import app.ui.providers.StoredItem;
import t3.eldanex.gui.aggregation.store.AggregateStore;
import t3.eldanex.gui.recent.ProjectStore;
import t3.eldanex.gui.recent.ResourceRegistry;
import t3.eldanex.gui.recent.Bookmark;
import t3.eldanex.gui.intellishell.SharedStore;
import t3.eldanex.gui.sqltab.MapStore;
import t3.utils.sql.SqlStore;
import t3.utils.gui.icons.IconKey;

public class QueriesFolder extends ContainerNode implements Visitable {
    public QueriesFolder(ConnectionFolder p_folder) {
        super(p_folder);
    }

    private List collectQueries() {
        ArrayList list = new ArrayList<>();
        if (isLocal()) {
            // Collect the items of all local stores
            List stores = new ArrayList<>();
            stores.addAll(MapStore.current().getBookmarks());
            stores.addAll(AggregateStore.current().getBookmarks());
            stores.addAll(SqlStore.current().getBookmarks());
            stores.addAll(SharedStore.current().getBookmarks());
            stores.addAll(ProjectStore.current().getBookmarks());

            // Each bookmark contributes its resource, so the list holds stored items rather than
            // bookmarks.
            stores.forEach((Consumer<Bookmark>) p_s -> list.add(p_s.getResource()));
        } else {
            // Only a non-local folder reaches this cast, and it expects a ConnectionNode as
            // its parent.
            ConnectionNode parent = (ConnectionNode) getParent();
            List hexids = parent.getSharedFolder().getItems();
            // A store with no folder id is skipped before the membership check.
            ResourceRegistry.getAllStores().stream()
                    .filter(p_s -> p_s.getFolderId() != null && hexids.contains(p_s.getFolderId()))
                    .forEach(list::add);
        }

        return list;
    }

    @Override
    public void refresh() {
        Map<Object, StoredItem> queries = new LinkedHashMap<>();
        // Keyed by resource id, a later item with the same id replaces an earlier one but keeps
        // the earlier item's position.
        collectQueries().forEach((Consumer<StoredItem>) p_item -> queries.put(p_item.getMetadata().getResourceId(), p_item));

        cachedResources.clear();
        queries.values().forEach(p_item -> cachedResources.put(p_item, p_item.newNode(null)));
        // Runs only after every node exists, so a parent listed after its child is still found.
        cachedResources.forEach((p_item, p_node) -> p_node.replaceParent(cachedResources.get(queries.get(p_item.getMetadata().getParentId())), this));

        childNodes.clear();
        synchronized (cachedResources) {
            cachedResources.entrySet().stream()
                    .filter(p_entry -> p_entry.getValue().getParent() == this)
                    .forEach(p_e -> childNodes.put(p_e.getKey(), p_e.getValue()));
        }

        childNodes.values().forEach(TreeNode2::refresh);
    }

    @Override
    public String getName() {
        synchronized (cachedResources) {
            // For example, two folders holding three queries give "My queries (3)" for a local
            // folder.
            return (isLocal() ? "My" : "Shared") + " queries (" + cachedResources.keySet().stream().filter(p_f -> !p_f.getMetadata().isFolder()).count() + ")";
        }
    }

    @Override
    public IconKey getIcon() {
        return IconKey.FolderBookmarks;
    }

    @Override
    public boolean acceptsChild(TreeNode2 p_child) {
        return (p_child instanceof DatabaseNode);
    }

    @Override
    public void accept(NodeVisitor p_visitor) {
        p_visitor.visitConnection(this);
    }
}
