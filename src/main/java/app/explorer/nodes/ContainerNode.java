/*
 * Base for folder nodes under a connection folder. It keeps its own child nodes in insertion
 * order, plus a synchronized map of cached resources. From that map, childrenFor hands a resource
 * node the entries whose parent id equals that node's resource id. Children are always returned
 * sorted by the shared position comparator. Equality rests only on the parent and the concrete
 * class.
 */
package app.explorer.nodes;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import app.sharing.ResourcePositionCache;
import app.ui.providers.StoredItem;

public abstract class ContainerNode extends TreeNode2 {

    protected final Map<StoredItem, TreeNode2> childNodes = new LinkedHashMap<>();
    /**
     * Wrapped in a synchronized map, so single calls are atomic but iteration is not; childrenFor
     * holds the map's lock while it streams the entries.
     */
    protected final Map<StoredItem, TreeNode2> cachedResources = Collections.synchronizedMap(new LinkedHashMap<>());

    public ContainerNode(ConnectionFolder connectionFolderNode) {
        super(connectionFolderNode);
    }

    /**
     * Tells whether the given node may be placed under this folder.
     *
     * @param node some node, not in this folder
     * @return true if the node is accepted as a child.
     */
    public abstract boolean acceptsChild(final TreeNode2 node);

    /**
     * Cached resources whose parent id is the id of the given node's resource.
     */
    protected Map childrenFor(final ResourceNode node) {
        LinkedHashMap r = new LinkedHashMap();
        // The stream walks the whole map, so the lock is held for the full filter pass; without it
        // a put from another thread during the walk could break the iteration.
        synchronized (cachedResources) {
            cachedResources.entrySet().stream()
                    .filter(entry -> {
                        // Resolved with skipRefresh true, so the lookup never makes the parent
                        // refresh; it is redone for each entry, and if the node's resource cannot
                        // be resolved nothing matches and the result is empty.
                        StoredItem nodeResource = node.resolveResource(true);
                        return nodeResource != null &&
                                nodeResource.getMetadata().getResourceId().equals(entry.getKey().getMetadata().getParentId());
                    })
                    .forEach(entry -> r.put(entry.getKey(), entry.getValue()));
        }
        return r;
    }

    /**
     * Returns the map's live values view; as with any synchronized map view, code iterating it
     * should hold the lock on cachedResources.
     */
    public Collection getCachedResources() {
        return cachedResources.values();
    }

    @Override
    public Collection getChildren() {
        // Sorted by key on every call, so the shown order comes from the position comparator and
        // not from the order the nodes were added.
        return childNodes.entrySet().stream()
                .sorted(Map.Entry.comparingByKey(ResourcePositionCache.INSTANCE.getComparator()))
                .map(Map.Entry::getValue)
                .toList();
    }

    @Override
    public boolean hasChildren() {
        return !childNodes.isEmpty();
    }

    @Override
    public boolean isSelectable() {
        return getParent().isSelectable();
    }

    @Override
    public boolean isContainer() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || o.getClass() != getClass()) return false;
        // Two containers of the same class are equal when their parents are equal; their children
        // are not compared, and hashCode hashes the same parent and class to match.
        return getParent().equals(((ContainerNode) o).getParent());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getParent(), getClass());
    }

}
