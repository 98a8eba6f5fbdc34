/*
 * Base for connection folder nodes backed by a BinaryLoadTask repository. refresh loads the stored
 * items, indexes them by resource id, and builds a node for each through resolveNode, which
 * creates parents first. Items whose parent id is absent from the map hang directly under this
 * node, and only those become direct children, each then refreshed. Items come from a local
 * directory for table nodes, from the repository's root connections at the root, or otherwise from
 * the entries listed in the parent's shared folder. Loading from a directory also registers a
 * synthetic root entry, which removeConnections later removes.
 */
package app.explorer.nodes;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import t3.repositories.LocalGitRepository;
import app.ui.providers.StoredItem;
import app.utils.connman.BinaryLoadTask;
import app.utils.connman.ClientSettings;
import app.utils.connman.SqlConnectionManager;

public abstract class SharedItem extends ContainerNode {

    private final BinaryLoadTask repository;

    public SharedItem(ConnectionFolder node, BinaryLoadTask repository) {
        super(node);
        this.repository = repository;
    }

    @Override
    public void refresh() {
        Map<Object, StoredItem> sharedEntries = new LinkedHashMap<>();
        List<StoredItem> list = loadChildren();
        // When two items share a resource id, the last one wins but keeps the position where that
        // id was first seen.
        list.forEach(t -> sharedEntries.put(t.getMetadata().getResourceId(), t));
        // The cache is cleared first so every node is rebuilt from the new list instead of being
        // reused from the previous refresh.
        cachedResources.clear();
        sharedEntries.values().forEach(e -> resolveNode(e, sharedEntries));
        childNodes.clear();
        synchronized (cachedResources) {
            // Only nodes parented to this folder become direct children. Nested items stay
            // reachable through their own parent nodes.
            cachedResources.entrySet()
                    .stream()
                    .filter(e -> e.getValue().getParent() == this)
                    .forEach(e -> childNodes.put(e.getKey(), e.getValue()));
        }
        childNodes.values().forEach(TreeNode2::refresh);
    }

    /**
     * Requests the connections from the manager repository associated with this node.
     *
     * @return The loaded list of connections or folders.
     */
    protected List loadChildren() {
        var children = new ArrayList<>();
        if (isTableNode()) {
            loadFromDirectory(children);
        } else {
            if (isRoot()) {
                repository.getFileStore().getRootConnections().forEach(c -> children.add(c.getContainer()));
            } else {
                var parent = (ConnectionNode) getParent();
                List<String> hexIds = parent.getSharedFolder().getItems();
                // Matching uses the hex form of each entry's id, and entries with no id are
                // skipped.
                repository.getDataSource().getAll().stream()
                       .filter(c -> c.getId() != null && hexIds.contains(c.getId().toHexString()))
                       .forEach(children::add);
            }
        }

        return children;
    }


    void loadFromDirectory(List container) {
        // The enclosing connection node is cast to LocalGitRepository. The subdirectory name
        // depends on whether the repository is the SQL manager.
        var folder = (LocalGitRepository) findConnectionNode();
        var path = Paths.get(folder.getPath());
        if (repository instanceof SqlConnectionManager) {
            path = path.resolve("Sql connections");
        } else {
            path = path.resolve("connections");
        }
        try {
            // A missing directory is created and seeded with the store's defaults before anything
            // is loaded.
            if (!Files.exists(path)) {
                Files.createDirectories(path);
                var parsed = new ArrayList<>();
                repository.getFileStore().createDefaults(parsed, path);
            }
            var children = repository.getFileStore().loadAll(path);
            // rootId is the shared UUID that the loaded entries point to but that none of them
            // owns, or null if there is none.
            var rootId = findRootId(children);
            // Also create the root object for the new child objects
            var parent = (ClientSettings) repository.getDataSource().connectionFactory().get();
            var name = findConnectionNode().getName();
            parent.setName(name);
            // The synthetic root's UUID is name-based on the folder name's UTF-8 bytes, so the
            // same folder name gives the same UUID on every load.
            var nameUuid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
            parent.setUuid(nameUuid);
            parent.setLocal(true);
            // Assign parent to loaded children
            Consumer consumer = (Consumer) o -> {
                    var child = ((ClientSettings) o);
                    // Children that pointed at the old root are re-pointed to the synthetic root,
                    // so resolveNode can nest them under it.
                    if (Objects.equals(child.getSharedUuid(), rootId)) {
                        child.setSharedUuid(parent.getUuid());
                    }
                    container.add(child.getContainer());
                };
            children.forEach(consumer);
            // make sure the parent resource is the first entry being returned
            children.add(0, parent);
            // Store the repository entries internally
            var dataSource = repository.getDataSource();
            var node = findConnectionNode();
            // Both maps are filled so that removeConnections can find this folder's list and its
            // first entry again.
            dataSource.getConnectionsByFolder().put(node, children);
            dataSource.getFolderByConnection().put((ClientSettings) parent, node);
        } catch (IOException io) {
            // IO errors are only logged. The container keeps whatever had been added before the
            // failure.
            Logger.error(io, "IO Exception with connections file in local repository");
        }
    }

    /**
     * Returns the first shared UUID that points outside the loaded set. With A shared to R and B
     * shared to A, the ids are {A, B} and the result is R. The result is null when every shared
     * UUID is null or internal.
     */
    private static UUID findRootId(List children)  {
        Set<UUID> ids = new HashSet<>(children.size());
        for (var t : children) {
            ids.add(((ClientSettings)t).getUuid());
        }
        UUID rootId = null;
        for (var t : children) {
            var uuid = ((ClientSettings)t).getSharedUuid();
            if (uuid != null && !ids.contains(uuid)) {
                rootId = uuid;
                break;
            }
        }
        return rootId;
    }

    /**
     * Counts the number of cached children nodes.
     * @return  The number of child connection nodes loaded.
     */
    protected long countChildren() {
        synchronized (cachedResources) {
            // Folder entries are excluded, so with 3 connections and 1 subfolder cached the count
            // is 3.
            return cachedResources.keySet().stream().filter(e -> !e.getMetadata().isFolder()).count();
        }
    }

    @SuppressWarnings("unchecked")
    public TreeNode2 resolveNode(StoredItem t, Map<Object, StoredItem> configurations) {
        // A null item, meaning a parent id with no entry in the map, resolves to this node, so its
        // child becomes top level.
        if (t == null)
            return this;

        // The cache stops a shared parent from being created again when its second child is
        // resolved.
        if (cachedResources.containsKey(t))
            return cachedResources.get(t);

        var parent = resolveNode(configurations.get(t.getMetadata().getParentId()), configurations);
        var node = t.newNode(parent);
        cachedResources.put(t, node);
        return node;
    }

    /**
     * Removes the local connection repository and its children from the managers.
     */
    public void removeConnections() {
        var dataSource = repository.getDataSource();
        var node = findConnectionNode();
        var list = (List) dataSource.getConnectionsByFolder().get(node);

        if (list == null || list.isEmpty()) return;
        // The first entry is the root created when loading from the directory.
        var children = list.get(0);

        // This undoes the two puts from loadFromDirectory. Nothing happens when no list, or an
        // empty list, is registered for the folder.
        dataSource.getFolderByConnection().remove(children);
        dataSource.getConnectionsByFolder().remove(node);
    }

}
