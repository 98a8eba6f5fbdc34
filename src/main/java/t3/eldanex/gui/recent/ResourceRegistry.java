/*
 * Gives each resource kind one registry (five static instances) with a common view that merges the
 * local bookmarks from its supplier with resources held in shared folders through a static
 * bookmark index. Each shared folder appears as a synthetic RecentFolder node, recorded in a
 * static map. A resource counts as shared when walking its parent chain through the folder-kind
 * resources ends at such a node. Saves split along that line: local items go to the kind's
 * BookmarkStore, while shared ones are queued per folder and written to the index afterwards.
 * Copying and moving folder trees, unique naming, cross-store lookup and change listeners all
 * build on these steps.
 */
package t3.eldanex.gui.recent;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;

import t3.eldanex.gui.aggregation.store.AggregateStore;
import t3.eldanex.gui.aggregation.store.PropertyFormat;
import t3.eldanex.gui.intellishell.ConnectionEntry;
import t3.eldanex.gui.intellishell.SharedStore;
import t3.eldanex.gui.sqltab.MapKind;
import t3.eldanex.gui.sqltab.MapStore;
import t3.resources.BookmarkIndex;
import app.sharing.ConflictResolution;
import app.sharing.ItemType;
import app.sharing.Resource;
import app.sharing.ResourceType;
import app.sharing.SharedFolder;
import app.sharing.ResourcePositionCache;
import app.sharing.cache.ResourceCache;
import t3.k.sharing.TeamSharingApi;
import t3.utils.NameUtils;
import t3.utils.saved.ui.dialogs.SaveResult;
import t3.utils.sql.SqlKind;
import t3.utils.sql.SqlStore;

public class ResourceRegistry {

    /**
     * Maps each synthetic folder node to the shared folder it stands for. Only getOrCreateNode
     * fills it, and all five registries share it, so a node created while one registry lists its
     * resources is seen by the others.
     */
    private static final HashMap<RecentFolder, SharedFolder> nodeSources = new HashMap<>();
    /**
     * The five registries differ only in store supplier and kind. The supplier is read on every
     * call, so a registry works on whatever store current() returns at that moment.
     */
    public static final ResourceRegistry projectStore
            =new ResourceRegistry(ProjectStore::current, RecentFolder.kind());
    public static final ResourceRegistry sqlStore
            =new ResourceRegistry(SqlStore::current, SqlKind.kind());
    public static final ResourceRegistry mapStore
            =new ResourceRegistry(MapStore::current, MapKind.kind());
    public static final ResourceRegistry sharedStore
            =new ResourceRegistry(SharedStore::current, ConnectionEntry.kind());
    public static final ResourceRegistry aggregateStore
            =new ResourceRegistry(AggregateStore::current, PropertyFormat.kind());
    private final Supplier<?> dataSupplier;
    private final ResourceType kind;
    /**
     * Holds the resources of every shared folder across all kinds; each registry picks out its own
     * kind in getAll.
     */
    private static final BookmarkIndex bookmarks
            =new BookmarkIndex(ItemType.BOOKMARK);
    /**
     * Insertion-ordered set: listeners run in the order they were added, and a listener added
     * twice runs once.
     */
    private final Set<Runnable> listeners=new LinkedHashSet<>();
    private ResourceRegistry(Supplier<?> dataSupplier, ResourceType kind) {
        this.dataSupplier = dataSupplier;
        this.kind = kind;
    }

    public static RecentFolder getRoot() {
        return ProjectStore.current().getRoot();
    }
    public static UUID getRootId() {
        return getRoot().getUuid();
    }
    /**
     * True for the root folder's id or any synthetic shared-folder node's id. A null id is never
     * registered.
     */
    public static boolean isRegistered(UUID sourceId) {
        if (sourceId == null) return false;
        if (getRootId().equals(sourceId)) return true;
        return nodeSources.keySet().stream().anyMatch(n->n.getUuid().equals(sourceId));
    }
    /**
     * Every supplier must return a BookmarkStore, or this cast fails at first use.
     */
    private BookmarkStore getDelegate() {
        return (BookmarkStore)this.dataSupplier.get();
    }

    /**
     * Sorts the fresh list from getAll newest first by modification time. For example, items
     * modified at 10:00 and 12:00 come out as 12:00, then 10:00.
     */
    public List<Resource> getAllSorted() {
        List<Resource> full= getAll();
        full.sort((b1,b2)->b2.getMetadata().getModifiedAt().compareTo(b1.getMetadata().getModifiedAt()));
        return full;
    }
    /**
     * Loads each resource's content through the cache, drops resources the cache returns null for,
     * and casts the remaining contents to bookmarks.
     */
    private List<Bookmark> resolveContents(List<Resource> list) {
        return list.stream().map(ResourceCache.INSTANCE::ensureResourceContentIsCached).filter(Objects::nonNull).map(r->(Bookmark)r.getContent()).toList();
    }

    /**
     * For the folder kind, the root and the synthetic nodes are answered first and returned as
     * they are. Any other id is searched by id text in getAll and returned with its content
     * loaded. The result is null when the id is not found or its content cannot be loaded.
     */
    public Bookmark getById(UUID uuid) {
        if (uuid == null) return null;
        if (RecentFolder.kind().equals(this.kind)) {
            if (Objects.equals(uuid,getRootId())) return getRoot();
            for (RecentFolder node : nodeSources.keySet()) {
                if (Objects.equals(uuid, node.getUuid())) return node;
            }
        }
        Resource found=findByIdText(uuid.toString());
        if (found != null) {
            found = ResourceCache.INSTANCE.ensureResourceContentIsCached(found);
            return found == null ? null : (Bookmark) found.getContent();
        }
        return null;
    }
    private static SharedFolder nodeOf(Bookmark bookmark) {
        return nodeOfResource(bookmark.getResource());
    }

    private static SharedFolder nodeOf(Bookmark bookmark,Collection<? extends ConflictResolution> others) {
        return nodeOfResource(bookmark.getResource(), others.stream().map(ConflictResolution::getContainer).toList());
    }
    private static SharedFolder nodeOfResource(Resource resource) {
        return nodeOfResource(resource, Collections.emptyList());
    }
    /**
     * Climbs parent ids from the resource's parent to its topmost ancestor, using all folder-kind
     * resources plus extra resources without a folder id. That ancestor's id must match a
     * synthetic node's uuid. A resource with no parent, a broken chain, or a top ancestor that is
     * no node yields null, meaning local. Example: item → folder A → node N returns N's
     * SharedFolder.
     */
    private static SharedFolder nodeOfResource(Resource resource,Collection<Resource> others) {
        if (resource.getMetadata().getParentId() == null) return null;
        Map<String, Resource> allResourcesMap=new HashMap<>();
        projectStore.getAll().forEach(r->allResourcesMap.put(r.getMetadata().getResourceId(),r));
        // Only extra resources whose folder id is null join the lookup, and they override project
        // entries with the same resource id.
        others.forEach(o->{if (o.getFolderId() == null) allResourcesMap.put(o.getMetadata().getResourceId(),o);});
        Resource root = allResourcesMap.get(resource.getMetadata().getParentId());
        while (root !=null && root.getMetadata().getParentId() != null) {
            root=allResourcesMap.get(root.getMetadata().getParentId());}
        if (root == null) return null;
        String rootId = root.getMetadata().getResourceId();
        return nodeSources.entrySet().stream().filter(e->e.getKey().getUuid().toString().equals(rootId)).findFirst().map(Map.Entry::getValue).orElse(null);
    }


    /**
     * Checks the root and the nodes (folder kind only), then the shared index by id text, then the
     * local store's bookmarks. The uuid is turned into text, so it has to be non-null.
     */
    public boolean exists(UUID uuid) {
        if (RecentFolder.kind().equals(this.kind)) {
            if (Objects.equals(uuid,getRootId())) return true;
            for (RecentFolder node : nodeSources.keySet()) {
                if (Objects.equals(uuid, node.getUuid())) return true;
            }
        }
        Resource found=bookmarks.findById(uuid.toString());
        if (found != null)  {return true;}
        for (Bookmark bookmark : getDelegate().getBookmarks()) {
            if (Objects.equals(uuid, bookmark.getUuid())) return true;
        }
        return false;
    }
    /**
     * Saves one item, then appends its resource after its siblings, ordered by the position
     * cache's comparator, and stores those positions. When shareTree is set and the item lies in a
     * shared folder, the resource is first locked through TeamSharingApi. Returns whether the save
     * went through; a null item returns false.
     */
    public static boolean placeOnTree(final Bookmark item,boolean shareTree) {
        if (item == null) return false;
        List<Bookmark> savedItems=resolveEdits(List.of(item));
        if (!savedItems.isEmpty()) {
            Bookmark freeItem = (Bookmark) savedItems.get(0);
            List<Resource> children = getPositionsOf(freeItem.getParentUuid());
            Resource resource = freeItem.getResource();
            if (resource != null) {
                if (nodeOf(item) != null && shareTree) {TeamSharingApi.lockResource(resource.getFolderId(),resource.getId().toHexString());}
                children.add(resource);
                ResourcePositionCache.INSTANCE.setResourcesPositionOnTree(children);
            }
        }
        return !savedItems.isEmpty();
    }
    /**
     * Saves in two phases. First, each kind's registry persists its local items and queues its
     * shared ones per folder. Then each folder's queue is added to the index in one call. The full
     * item list is passed along so parent chains can run through other items of the batch. Returns
     * the local items stored, followed by the shared groups whose add succeeded.
     */
    private static List<Bookmark> resolveEdits(Collection<Bookmark> items){
        final Map<SharedFolder, List<Bookmark>> writeQueue=new HashMap<>();
        final Map<ResourceType, List<Bookmark>> queuedByKind=new HashMap<>();
        for (Bookmark i: items) {queuedByKind.putIfAbsent(i.getResource().getMetadata().getSpecificType(),new ArrayList<Bookmark>());queuedByKind.get(i.getResource().getMetadata().getSpecificType()).add(i);}
        final List<Bookmark> savedItems = new ArrayList<>();
        for (Map.Entry<ResourceType,List<Bookmark>> entry:queuedByKind.entrySet()) savedItems.addAll(forKind(entry.getKey()).collectSaves(entry.getValue(),items,writeQueue));
        for (Map.Entry<SharedFolder,List<Bookmark>> writeEntry:writeQueue.entrySet()) {
            final SharedFolder source=writeEntry.getKey();
            final List<Bookmark> changed=writeEntry.getValue();
            boolean updated=bookmarks.add(source,changed);
            if (updated) {savedItems.addAll(changed);}
        }
        return savedItems;
    }

    /**
     * An item with no shared folder is persisted at once and collected if accepted; a shared item
     * is only queued for the caller to write. Listeners fire once, and only if at least one local
     * item was stored.
     */
    private List<Bookmark> collectSaves(Collection<Bookmark> incoming,Collection<Bookmark> bookmarks,Map<SharedFolder, List<Bookmark>> writeQueue) {
        final List<Bookmark> collected=new ArrayList<>();
        if (incoming == null || incoming.isEmpty()) return collected;
        for (Bookmark item:incoming) {
            SharedFolder connectionSource=nodeOf(item,bookmarks);
            if (connectionSource == null) {
                final boolean accepted=getDelegate().persist(item);
                if (accepted) collected.add(item);
            } else {
                writeQueue.putIfAbsent(connectionSource,new ArrayList<>());
                writeQueue.get(connectionSource).add(item);
            }
        }
        if (!collected.isEmpty()) notifyListeners();
        return collected;
    }
    /**
     * Branches on where the old and new values live. Both local: the store updates in place. Local
     * to shared: a copy is added to the new folder, then on success persistAll is called with the
     * old value. Shared to local: a copy is persisted locally, and the old resource is merged into
     * its old folder. Same folder: the old resource takes the new content and is replaced. Two
     * folders: the copy is added to the new folder and the old resource merged into the old one.
     * Both shared cases end with saved set to true.
     */
    public SaveResult updateResource(final Bookmark oldValue,Bookmark newValue) {
        boolean saved;
        SharedFolder oldNode=nodeOf(oldValue);
        SharedFolder newNode=nodeOf(newValue);
        if (oldNode == null && newNode == null) {
            saved=getDelegate().update(oldValue,newValue);
        } else if (oldNode == null) {
            newValue=(Bookmark)newValue.copy();
            saved=bookmarks.add(newNode,List.of(newValue));
            if (saved) getDelegate().persistAll(List.of(oldValue));
        } else if (newNode == null) {
            newValue=(Bookmark)newValue.copy();
            saved=getDelegate().persist(newValue);
            if (saved) bookmarks.merge(oldNode,List.of(oldValue.getResource()));
        } else {
            // Sameness of folders is judged by folder id, not by object identity.
            if (oldNode.getId().equals(newNode.getId())) {
                Resource oldResource=oldValue.getResource();
                oldResource.setContent(newValue);
                bookmarks.replace(newNode,List.of(oldResource));
            } else {
                newValue=(Bookmark)newValue.copy();
                saved=bookmarks.add(newNode,List.of(newValue));
                if (saved) bookmarks.merge(oldNode,List.of(oldValue.getResource()));
            }
            saved=true;
        }
        if (saved) notifyListeners();
        return saved?SaveResult.isEdited(oldValue,newValue):SaveResult.BOOKMARK_NOT_SAVED;
    }
    /**
     * The text must be a UUID; UUID.fromString throws IllegalArgumentException otherwise.
     */
    public static Resource findByIdString(String id) {
        return findNodeAnywhere(UUID.fromString(id));
    }
    /**
     * Asks projectStore, sqlStore, sharedStore, aggregateStore and mapStore in that order and
     * returns the first hit, so an id present in two stores resolves to the earlier one.
     */
    public static Bookmark findAnywhere(UUID uuid) {
        Bookmark item = projectStore.getById(uuid);
        if (item == null) item = sqlStore.getById(uuid);
        if (item == null) item = sharedStore.getById(uuid);
        if (item == null) item = aggregateStore.getById(uuid);
        if (item == null) item = mapStore.getById(uuid);
        return item;
    }
    public static Resource findNodeAnywhere(UUID uuid) {
        Resource item = projectStore.findNode(uuid);
        if (item == null) item = sqlStore.findNode(uuid);
        if (item == null) item = sharedStore.findNode(uuid);
        if (item == null) item = aggregateStore.findNode(uuid);
        if (item == null) item = mapStore.findNode(uuid);
        return item;
    }

    /**
     * Any key matching none of the first four registries, null included, falls back to
     * sharedStore.
     */
    public static ResourceRegistry forKind(ResourceType key) {
        if (projectStore.kind.equals(key)) return projectStore;
        if (aggregateStore.kind.equals(key)) return aggregateStore;
        if (sqlStore.kind.equals(key)) return sqlStore;
        if (mapStore.kind.equals(key)) return mapStore;
        return sharedStore;
    }
    /**
     * Groups resources by specific type and lets each kind's registry save its batch, then merges
     * each queued shared-folder group into the index. The non-short-circuit | keeps every later
     * saveBatch and merge running after one has succeeded. The result is true if any of them
     * stored something.
     */
    public static boolean saveAll(Collection<Resource> items){
        final Map<SharedFolder, List<Resource>> writeQueue=new HashMap<>();
        final Map<ResourceType, List<Resource>> queuedByKind=new HashMap<>();
        for (Resource i: items) {queuedByKind.putIfAbsent(i.getMetadata().getSpecificType(),new ArrayList<Resource>());queuedByKind.get(i.getMetadata().getSpecificType()).add(i);}
        boolean saved=false;
        for (Map.Entry<ResourceType, List<Resource>> entry:queuedByKind.entrySet()) saved = saved | forKind(entry.getKey()).saveBatch(entry.getValue(),writeQueue);
        for (Map.Entry<SharedFolder, List<Resource>> writeEntry:writeQueue.entrySet()) {
            final SharedFolder source=writeEntry.getKey();
            final List<Resource> changed=writeEntry.getValue();
            boolean updated= bookmarks.merge(source,changed);
            saved = saved | updated;
        }return saved;
    }
    /**
     * For the folder kind, saving cascades first. It gathers all folder descendants of the given
     * items and saves every resource of the other four stores whose parent is one of those folders
     * or one of the items. It then saves the descendant folders through a recursive call, which
     * ends when a level yields an empty set. Finally, the given items are split: local ones are
     * persisted together, and shared ones are queued by folder.
     */
    private boolean saveBatch(Collection<Resource> items,Map<SharedFolder, List<Resource>> writeQueue) {
        if (items == null || items.isEmpty()) return false;
        if (this.kind.equals(projectStore.kind)) {
            Set<Resource> branchItems = items.stream()
                    .map(i -> projectStore.getChildrenOf(UUID.fromString(i.getMetadata().getResourceId()), true))
                    .flatMap(Collection::stream).collect(Collectors.toSet());
            // Ids of every affected folder, matched against parent ids. Saving folder F with
            // subfolder G collects both ids, so a SQL item under G is saved too.
            final Set<String> allFilesIds =branchItems.stream().map(f->f.getMetadata().getResourceId()).collect(Collectors.toSet());
            allFilesIds.addAll(items.stream().map(r->r.getMetadata().getResourceId()).toList());
            List<Resource> allAggregate = aggregateStore.getAll();
            aggregateStore.saveBatch(allAggregate.stream().filter(r->allFilesIds.contains(r.getMetadata().getParentId())).toList(),writeQueue);
            List<Resource> allSql = sqlStore.getAll();
            sqlStore.saveBatch(allSql.stream().filter(r->allFilesIds.contains(r.getMetadata().getParentId())).toList(),writeQueue);
            List<Resource> allMaps = mapStore.getAll();
            mapStore.saveBatch(allMaps.stream().filter(r->allFilesIds.contains(r.getMetadata().getParentId())).toList(),writeQueue);
            List<Resource> allShared = sharedStore.getAll();
            sharedStore.saveBatch(allShared.stream().filter(r->allFilesIds.contains(r.getMetadata().getParentId())).toList(),writeQueue);
            projectStore.saveBatch(branchItems,writeQueue);
        }
        final List<Bookmark> bookmarks=new ArrayList<>();
        items.forEach(c->{
            SharedFolder source=nodeOfResource(c);
            if (source==null) {bookmarks.add((Bookmark)c.getContent());} else {writeQueue.putIfAbsent(source,new ArrayList<>());writeQueue.get(source).add(c);}});
        boolean saved=getDelegate().persistAll(bookmarks);
        if (saved) notifyListeners();return saved;
    }
    /**
     * Concatenates every registry's getAll in a fixed order; the root and the synthetic nodes come
     * only from projectStore.
     */
    public static List<Resource> getAllStores() {
        List<Resource> items=new ArrayList<>();
        items.addAll(aggregateStore.getAll());
        items.addAll(sqlStore.getAll());
        items.addAll(mapStore.getAll());
        items.addAll(sharedStore.getAll());
        items.addAll(projectStore.getAll());
        return items;
    }
    /**
     * Siblings of all kinds under one parent, ordered by the position cache's comparator. A null
     * parent selects the items whose parent uuid is null.
     */
    private static List<Resource> getPositionsOf(UUID parent) {
        return getAllStores().stream().filter(i -> Objects.equals(i.getParentUuid(),parent)).sorted(ResourcePositionCache.INSTANCE.getComparator()).collect(Collectors.toList());
    }
    /**
     * Direct children of this registry's kind under the parent, with content loaded.
     */
    public List<Bookmark> getChildren(UUID parentUuid) {
        return resolveContents(getChildrenOf(parentUuid,false));
    }
    /**
     * Keeps the non-folder items that sit below none of the selected folders, so copying a folder
     * does not also copy its contents as loose documents.
     */
    private static Set<Bookmark> withoutDescendants(Set<RecentFolder> roots,Set<Bookmark> allRoots) {
        final Set<Bookmark> filtered=new HashSet<>();
        for (Bookmark r:allRoots) {
            if (r instanceof RecentFolder) continue;
            if (!hasAncestorIn(r,roots)) filtered.add(r);
        }
        return filtered;
    }
    /**
     * Climbs from the item's parent through the folder resources and reports whether an ancestor
     * met on the way is one of the given folders. The climb stops at a missing link or at an
     * ancestor without a parent.
     */
    private static boolean hasAncestorIn(Bookmark r,Set<RecentFolder> roots) {
        UUID parentId=r.getParentUuid();
        if (parentId == null) return false;
        List<String> rootIds=roots.stream().map(ConflictResolution::getUuid).map(UUID::toString).toList();
        Resource resource;
        Map<String, Resource> allResourcesMap=new HashMap<>();
        projectStore.getAll().forEach(res->allResourcesMap.put(res.getMetadata().getResourceId(),res));
        resource = allResourcesMap.get(parentId.toString());
        while (resource!=null && resource.getMetadata().getParentId() != null) {
            if (rootIds.contains(resource.getMetadata().getResourceId())) return true;
            resource = allResourcesMap.get(resource.getMetadata().getParentId());
        }
        return false;
    }
    /**
     * Drops selected folders that lie below another selected folder, since copying the outer
     * folder already copies them.
     */
    private static void removeDescendants(Set<RecentFolder> roots) {
        final List<Bookmark> toRemove = new ArrayList<>();
        roots.forEach(r->projectStore.getDescendants(r.getUuid()).forEach(d->{if (roots.contains(d)) toRemove.add(d);}));
        roots.removeAll(toRemove);
    }
    private List<Bookmark> getDescendants(UUID parentId) {
        ArrayList<Bookmark> target=new ArrayList<>();
        collectDescendants(parentId,target);
        return target;
    }

    /**
     * Depth-first: adds this registry's children of the folder, then recurses into each subfolder
     * found through projectStore.
     */
    private void collectDescendants(UUID parentId,List<Bookmark> target) {
        if (parentId == null) return;
        target.addAll(getChildren(parentId));
        List<Bookmark> children = projectStore.getChildren(parentId);
        for (Bookmark child : children) {
            collectDescendants(child.getUuid(),target);
        }
    }

    /**
     * Builds a new list on each call. The list holds the root (folder kind only), then this kind's
     * local bookmarks, then each shared folder's resources of this kind, preceded by the folder's
     * node for the folder kind. Listing has side effects: it creates or refreshes the node for
     * every shared folder and re-parents top-level shared resources under it.
     */
    public List<Resource> getAll() {
        List<Resource> copies = new ArrayList<>();
        if (RecentFolder.kind().equals(this.kind)) copies.add(getRoot().getResource());
        List<Bookmark> items = getDelegate().getBookmarks();
        items.stream().map(Bookmark::getResource).filter(r->this.kind.equals(r.getMetadata().getSpecificType())).forEach(copies::add);
        bookmarks.asMap().forEach((k, v) -> {
            List<Resource> nodeResources = v.stream().filter(r->this.kind.equals(r.getMetadata().getSpecificType())).toList();
            RecentFolder node = getOrCreateNode(k, nodeResources);
            if (RecentFolder.kind().equals(this.kind)) copies.add(node.getResource());
            copies.addAll(nodeResources);
        });
        return copies;
    }
    /**
     * Both lookups scan getAll linearly, comparing resource id text.
     */
    private Resource findNode(UUID sourceId) {
        return findByIdText(sourceId.toString());
    }
    private Resource findByIdText(String identifier) {
        return getAll().stream().filter(r-> r.getMetadata().getResourceId().equals(identifier)).findFirst().orElse(null);
    }
    /**
     * A null uuid matches only a null parent id, which selects top-level resources.
     */
    private static boolean sameId(UUID value,String identifier) {
        if (value == null) return identifier == null;
        return Objects.equals(value.toString(),identifier);
    }
    /**
     * Returns direct children from this registry. When recursive, it also walks the folder-kind
     * children of the parent, adding each folder and then everything this registry finds below it.
     */
    private List<Resource> getChildrenOf(UUID parentId,boolean recursive) {
        List<Resource> items = getAll();
        final ArrayList<Resource> xchg = new ArrayList<>();
        items.stream().filter(i -> sameId(parentId,i.getMetadata().getParentId())).forEach(xchg::add);
        if (recursive) {
            projectStore.getAll().stream().filter(i->sameId(parentId,i.getMetadata().getParentId())).forEach(c->{
                xchg.add(c);
                xchg.addAll(getChildrenOf(UUID.fromString(c.getMetadata().getResourceId()),true));
            });
        }
        return xchg;
    }
    /**
     * With createCopy, duplicates the folder under the new parent, named uniquely among its new
     * siblings. It then copies the folder's items from the other stores and its subfolders
     * recursively, returning a map from each original to its unsaved copy. Without createCopy, the
     * duplicate keeps the original id, so existing children stay attached. It is written at once
     * through updateResource; the result is ANDed into saved and reported to the consumer, and the
     * map stays empty.
     */
    private static Map<Bookmark, Bookmark> copyNode(RecentFolder item,UUID overrideParent,boolean createCopy,List<String> takenNames,BiConsumer<Pair, Pair> consumer,AtomicBoolean saved) {
        final Map<Bookmark, Bookmark> mapped=new LinkedHashMap<>();
        RecentFolder buffer=item.duplicate();
        if (overrideParent != null) buffer.setParentUuid(overrideParent);
        buffer.setName(buildUniqueName(projectStore,buffer,overrideParent,false,takenNames,null));
        takenNames.add(buffer.getName());
        if (createCopy) {
            List<Bookmark> children = collectFromStores(item);
            List<Bookmark> subfolders = projectStore.getChildren(item.getUuid());
            mapped.put(item,buffer);
            mapped.putAll(copyList(children,buffer.getUuid(),new HashMap<>(),true,saved));
            // Each subfolder level gets its own list of names taken in this run.
            final ArrayList<String> subFolderTakenNames=new ArrayList<>();
            subfolders.forEach(c->mapped.putAll(copyNode((RecentFolder) c,buffer.getUuid(), true,subFolderTakenNames,consumer,saved)));
        } else {
            buffer.setId(item.getUuid());
            final SaveResult result= projectStore.updateResource(item,buffer);
            saved.set(saved.get() && result.isSaved());
            consumer.accept(new Pair(item,false),new Pair(buffer,result.isSaved()));
        }
        return mapped;
    }

    public static List<Bookmark> collectFromStores(RecentFolder item) {
        final List<Bookmark> children = new ArrayList<>();
        children.addAll(sqlStore.getChildren(item.getUuid()));
        children.addAll(aggregateStore.getChildren(item.getUuid()));
        children.addAll(mapStore.getChildren(item.getUuid()));
        children.addAll(sharedStore.getChildren(item.getUuid()));
        return children;
    }

    /**
     * Copies the items as new entries under their current parents. The target shared folder is
     * taken from an arbitrary item of the collection.
     */
    public static List<Bookmark> copyAll(Collection<Bookmark> items) {
        if (items.isEmpty()) return Collections.emptyList();
        final SharedFolder targetConnection=nodeOf(items.stream().findAny().get());
        final HashMap<Bookmark, UUID> parentsMap = new HashMap<>();
        items.forEach(i->parentsMap.put(i,i.getParentUuid()));
        return copyGroups(parentsMap,null,targetConnection,(x,y)->{},new HashMap<>(),true,new AtomicBoolean());
    }
    /**
     * Compares two shared folders by id, where null stands for local. Local against any folder
     * counts as different.
     */
    private static boolean differs(SharedFolder connection,SharedFolder newConnection) {
        if (connection==null && newConnection==null) return false;
        if (connection != null && newConnection==null) return true;
        if (connection == null) return true;
        return !connection.getId().equals(newConnection.getId());
    }

    /**
     * Splits the items into two groups: folders (local items, cast to RecentFolder) and loose
     * documents outside the selected folders. It drops nested folders and copies what remains. An
     * item gets new ids when its folder differs from the target, copying was requested, or it is
     * not linked; otherwise it is moved in place. New copies are saved in one resolveEdits pass.
     * The consumer then learns, for each pair, whether the original was moved and whether the copy
     * was stored.
     */
    public static List<Bookmark> copyGroups(Map<Bookmark, UUID> items,UUID overrideParent,SharedFolder targetConnection,BiConsumer<Pair, Pair> consumer,Map<UUID, UUID> originals,boolean createCopy,AtomicBoolean saved) {
        final Map<RecentFolder, UUID> folders = new HashMap<>();
        final Map<Bookmark, UUID> copyItems = new HashMap<>();
        copyItems.putAll(items);
        copyItems.forEach((i,p)->{if (i.isLocal()) {folders.put((RecentFolder) i,overrideParent!=null?overrideParent:p);}});
        // Computed from the full selection before nested folders are removed, so items inside
        // nested selected folders are still excluded.
        final Set<Bookmark> rootFolders=withoutDescendants(folders.keySet(),items.keySet());
        final Map<Bookmark, UUID> documents=new HashMap<>();
        copyItems.forEach((k,v) -> {
            if (rootFolders.contains(k)) documents.put(k,overrideParent!=null?overrideParent:v);
        });
        removeDescendants(folders.keySet());
        final Map<Bookmark, Bookmark> mapped=new LinkedHashMap<>();
        final ArrayList<String> takenNames=new ArrayList<>();
        folders.forEach((k,u)->{
            boolean externalSource=differs(nodeOf(k),targetConnection) || createCopy || !k.isLinked();
            mapped.putAll(copyNode(k,u,externalSource,takenNames,consumer,saved));
        });
        documents.forEach((k, u) -> {
            boolean externalSource=differs(nodeOf(k),targetConnection) || createCopy || !k.isLinked();
            mapped.putAll(copyList(List.of(k),u,originals,externalSource,saved));
        });
        final List<Bookmark> items1 = resolveEdits(mapped.values());
        mapped.forEach((k,v) -> {
            final boolean itemSaved=items1.contains(v);
            // The single & keeps saved true only if it already was true and this copy was stored.
            saved.set((saved.get()) & itemSaved);
            consumer.accept(new Pair(k,(itemSaved) && !createCopy && k.isLinked()),new Pair(v,itemSaved));});
        return items1;
    }
    /**
     * Copies the items under the given parent, or updates them in place when no new ids are forced.
     */
    private static Map<Bookmark, Bookmark> copyList(List<Bookmark> items,UUID overrideParent,Map<UUID, UUID> originals,boolean forceNewId,AtomicBoolean saved) {
        // Names are reserved per (label, parent) pair within this call, so two items with the same
        // label going to the same parent get distinct names. An entry in originals gives an id
        // whose existing name is ignored in the sibling check.
        LinkedHashMap<Bookmark, Bookmark> mapped=new LinkedHashMap<>();
        HashMap<Pair, List<String>> takenNames=new HashMap<>();
        items.forEach(c->{
            final Bookmark buffer=forceNewId?(Bookmark)c.copy():(Bookmark)c.detachedCopy();
            if (overrideParent != null) buffer.setParentUuid(overrideParent);
            final Pair key= Pair.create(buffer.getLabel(),buffer.getParentUuid());
            UUID originalParent=null;
            if (originals.containsKey(c.getUuid())) originalParent=(UUID)originals.get(c.getUuid());
            buffer.setName(buildUniqueName(buffer.getRegistry(),buffer,overrideParent,forceNewId, takenNames.computeIfAbsent(key,k->new ArrayList<>()),originalParent));
            takenNames.get(key).add(buffer.getName());
            if (forceNewId) {
                mapped.put(c,buffer);
            } else {
                // Without new ids, the item is updated in place right away and stays out of the
                // returned map.
                SaveResult result= c.getRegistry().updateResource(c,buffer);
                saved.set((saved.get()) & result.isSaved());
            }});
        return mapped;
    }
    /**
     * Collects the names of the item's future siblings in the origin registry, under parentRef or,
     * when that is null, under the item's own parent. It leaves out the item itself unless
     * skipSelf is set, and the entry with skipUuid. It adds the names already taken in this run
     * and passes them with the item's name to NameUtils.uniqueName.
     */
    private static String buildUniqueName(ResourceRegistry origin,Bookmark itemRef,UUID parentRef,boolean skipSelf,List<String> takenNames,UUID skipUuid) {
        UUID target= (parentRef==null)?itemRef.getParentUuid():parentRef;
        final String targetId=target==null?null:target.toString();
        final List extraNames=(List) origin.getAll()
                .stream()
                .filter(e-> Objects.equals(e.getMetadata().getParentId(),targetId) && (skipSelf || !Objects.equals(e.getMetadata().getResourceId(),itemRef.getUuid().toString())))
                .filter(e->skipUuid==null ||  ! Objects.equals(e.getMetadata().getResourceId(),skipUuid.toString()))
                .map(Resource::getName).collect(Collectors.toList());
        extraNames.addAll(takenNames);
        return NameUtils.uniqueName(itemRef.getName(),extraNames);
    }
    public void addListener(Runnable listener) {
        this.listeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        this.listeners.remove(listener);
    }

    /**
     * Runs every listener synchronously on the caller's thread, in insertion order.
     */
    private void notifyListeners() {
        this.listeners.forEach(Runnable::run);
    }


    /**
     * Case-insensitive match among this registry's direct children; the first in store order wins,
     * and null is returned when none matches.
     */
    public Bookmark getByName(String nestedName,UUID originParent) {
        return (Bookmark)getChildren(originParent).stream()
                .filter(item->item.getName().equalsIgnoreCase(nestedName))
                .findFirst().orElse(null);
    }
    public Resource getNodeByName(String nestedName,UUID originParent) {
        return (Resource)getChildrenOf(originParent,false).stream()
                .filter(item->item.getName().equalsIgnoreCase(nestedName))
                .findFirst().orElse(null);
    }
    // Returns the folder standing for a connection's shared resources, creating it on first use.
    private static RecentFolder getOrCreateNode(SharedFolder key,List<Resource> children) {
        // Finds an existing node by shared folder id, not by object equality.
        Optional<RecentFolder> originNode = nodeSources.entrySet().stream().filter(e->e.getValue().getId().equals(key.getId())).map(Map.Entry::getKey).findFirst();
        RecentFolder originNodeFormat;
        if (originNode.isEmpty()) {
            originNodeFormat = new RecentFolder(key.getName(), Instant.now());
            // nameUUIDFromBytes yields the same uuid for the same folder id on every call, so a
            // folder's node gets a stable id. If another node or the root already has that uuid,
            // the node keeps the id it was constructed with.
            UUID uuid = UUID.nameUUIDFromBytes(key.getId().toByteArray());
            if (nodeSources.keySet().stream().anyMatch(n->n.getUuid().equals(uuid))) {} else if (getRootId().equals(uuid)) {} else {originNodeFormat.setId(uuid);}
        } else {
            originNodeFormat = originNode.get();
        }
        // Re-putting refreshes the stored SharedFolder object and the node's name for an existing
        // node.
        nodeSources.put(originNodeFormat,key);
        originNodeFormat.setName(key.getName());
        RecentFolder nodeUuid = originNodeFormat;
        // Only top-level children are re-parented. A resource without content gets the node's id
        // in its metadata; one with content gets it on its bookmark.
        children.forEach(n->{
            if (n.getMetadata().getParentId() != null) return;
            if (n.getContent() == null) n.getMetadata().setParentId(nodeUuid.getUuid().toString()); else ((Bookmark)n.getContent()).setParentUuid(nodeUuid.getUuid());
        });
        return originNodeFormat;
    }
    /**
     * Matches by SharedFolder equality, unlike the id match in getOrCreateNode, and creates a node
     * when none matches.
     */
    public static RecentFolder getNodeFor(SharedFolder connectionPanel) {
        return nodeSources.entrySet().stream().filter(e->e.getValue().equals(connectionPanel)).map(Map.Entry::getKey).findFirst().orElseGet(()->getOrCreateNode(connectionPanel,new ArrayList<>()));
    }

}
