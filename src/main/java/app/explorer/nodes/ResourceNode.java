/*
 * Tree node for one stored item, either held directly or looked up by id in the resource cache
 * whenever it is needed. The node does not load its own children. Instead, refresh finds the
 * nearest ContainerNode above it, takes the cached entries whose parent id equals this resource's
 * id, and refreshes each of them in turn. Equality uses the resource id captured at construction.
 * Quick-share actions apply only when the directly held item is a Message.
 */
package app.explorer.nodes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import app.sharing.ItemMetadata;
import app.sharing.ResourcePositionCache;
import app.sharing.ItemType;
import app.sharing.Message;
import app.sharing.cache.ResourceCache;
import app.ui.providers.SharingManager;
import app.ui.providers.StoredItem;
import app.utils.connman.ResourceRef;
import t3.utils.gui.icons.IconKey;

public class ResourceNode extends TreeNode2 implements Visitable {

    /**
     * Filled only by refresh, from the nearest container's cached resources.
     */
    protected final Map<StoredItem, TreeNode2> childMap = new LinkedHashMap<>();
    private final StoredItem resource;
    /**
     * Consulted only when no item was passed in directly.
     */
    private final String resourceId;
    /** Id of the resolved resource's metadata; used for equality. */
    private final String key;

    public ResourceNode(StoredItem resource, String resourceId, final TreeNode2 parent) {
        super(parent);
        this.resource = resource;
        this.resourceId = resourceId;
        // resolved once, without refreshing the parent
        this.key = Optional.ofNullable(resolveResource(true))
                .map(StoredItem::getMetadata)
                .map(ItemMetadata::getResourceId)
                .orElse(null);
    }

    public String getKey() {
        return key;
    }

    public StoredItem getResource() {
        return resolveResource(false);
    }

    /**
     * A directly held item wins; otherwise the cache is asked by id on every call, and on a miss
     * with skipRefresh false the parent is refreshed, though this call still returns null.
     */
    protected StoredItem resolveResource(boolean skipRefresh) {
        if (resource == null) {
            StoredItem r = ResourceCache.INSTANCE.getResource(resourceId);
            if (r == null && !skipRefresh && getParent() != null) {
                getParent().refresh();
            }
            return r;
        }
        return resource;
    }

    /**
     * Three outcomes: no item gives an already completed null, content already present is returned
     * at once, and otherwise the cache is filled asynchronously.
     */
    public CompletableFuture loadContentAsync() {
        StoredItem r = getResource();
        if (r == null) {
            return CompletableFuture.completedFuture(null);
        }
        if (r.getContent() != null) {
            return CompletableFuture.completedFuture(r.getContent());
        }
        // supplyAsync with no executor runs on the common fork-join pool, off the calling thread.
        return CompletableFuture.supplyAsync(() -> {
            StoredItem r2 = ResourceCache.INSTANCE.ensureResourceContentIsCached(r);
            return r2 == null ? null : r2.getContent();
        });
    }

    @Override
    public boolean isSelectable() {
        // With no container above, the node counts as selectable; otherwise it defers to that
        // container.
        ContainerNode folder = findParentFolder();
        return folder == null ||
                folder.isSelectable();
    }

    public boolean isQuickShare() {
        // Checks only the directly held item, not one resolved from the cache.
        return resource instanceof Message;
    }

    public void acceptQuickShare() {
        if (resource instanceof Message q) {
            SharingManager.INSTANCE.acceptQuickShare(q);
        }
    }

    public void declineQuickShare() {
        if (resource instanceof Message q) {
            SharingManager.INSTANCE.declineQuickShare(q);
        }
    }

    public void showQuickShareDetails() {
        if (resource instanceof Message q) {
            SharingManager.INSTANCE.showQuickShareDetails(q);
        }
    }

    @Override
    public String getName() {
        StoredItem r = getResource();
        return r == null ? null :
                r.getName();
    }

    @Override
    public boolean hasChildren() {
        return !childMap.isEmpty();
    }

    /**
     * Sorted on every call with the ResourcePositionCache comparator, so insertion order of childMap does not
     * matter.
     */
    @Override
    public Collection getChildren() {
        return childMap.entrySet().stream()
                .sorted(Map.Entry.comparingByKey(ResourcePositionCache.INSTANCE.getComparator()))
                .map(Map.Entry::getValue)
                .toList();
    }

    @Override
    public boolean isContainer() {
        return getResourceInfo().isFolder();
    }

    public ItemMetadata getResourceInfo() {
        StoredItem r = getResource();
        // An unresolved item yields a fresh ItemMetadata instead of null, so isContainer and
        // getResourceRef need no null check.
        return r == null ? new ItemMetadata() : r.getMetadata();
    }

    public ResourceRef getResourceRef() {
        return ResourceRef.of(getResourceInfo().getServerInfo());
    }

    /**
     * Climbs through ResourceNode parents until a ContainerNode is found; any other parent type,
     * or none, ends with null.
     */
    private ContainerNode findParentFolder() {
        if (getParent() instanceof ContainerNode g) {
            return g;

        } else if (getParent() instanceof ResourceNode r) {
            return r.findParentFolder();

        } else {
            return null;
        }
    }

    @Override
    public void refresh() {
        ContainerNode folder = findParentFolder();
        if (folder == null) {
            return;
        }
        // Children are replaced rather than merged, so entries no longer in the cache drop out.
        childMap.clear();
        childMap.putAll(folder.childrenFor(this));

        // Each child refreshes its own children the same way, so one call rebuilds the whole
        // subtree below this node.
        childMap.values().forEach(TreeNode2::refresh);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ResourceNode that = (ResourceNode) o;
        return Objects.equals(getKey(), that.getKey());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getKey(), getClass());
    }

    @Override
    public IconKey getIcon() {
        StoredItem r = getResource();
        return r == null ? null : r.getIcon();
    }

    public ItemType getConnectionType() {
        StoredItem r = getResource();
        return r == null ? null : r.getType();
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visitResourceNode(this);
    }

}
