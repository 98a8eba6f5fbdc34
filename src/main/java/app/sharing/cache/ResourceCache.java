/*
 * Singleton cache of resources keyed by resource hex id. It is filled in bulk from folders that
 * SharedFolderCache loads, and single resources are fetched from TeamSharingApi on demand. Every
 * put and removal is recorded on its own CacheUpdateNotifier, whose flush task passes batches to
 * listeners. setupEventHandler starts that timer and registers a ResourceEventHandler, which keeps
 * the cache in line with sharing events. Concurrent content loads for the same resource are
 * serialized through a shared lock object.
 */
package app.sharing.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.commons.lang3.tuple.Pair;

import app.sharing.Folder;
import app.sharing.SharedFolder;
import app.sharing.ItemType;
import app.sharing.Resource;
import t3.k.sharing.EventDispatcher;
import t3.k.sharing.EventHandler;
import t3.k.sharing.TeamSharingApi;
import app.ui.providers.StoredItem;

public enum ResourceCache {
    INSTANCE;

    /**
     * Maps resource hex id to Resource; iterating its views needs the map's own lock held by hand,
     * as done below and in the event handler.
     */
    final Map cachedResources = Collections.synchronizedMap(new HashMap<>());
    private final CacheUpdateNotifier cacheUpdateNotifier = new CacheUpdateNotifier();
    /**
     * One lock object per (folderId, resource hex id) pair while a call is in flight; each call
     * removes its key when it finishes.
     */
    private final Map pendingGetResourceCalls = Collections.synchronizedMap(new HashMap<>());

    public void setupEventHandler() {
        cacheUpdateNotifier.startFlushTimer();
        EventDispatcher ed = EventDispatcher.INSTANCE;
        ed.addEventHandler(createNotificationHandler());
    }

    private EventHandler createNotificationHandler() {
        return new ResourceEventHandler(this);
    }

    public Resource ensureResourceContentIsCached(StoredItem item) {
        // A null item or a non-resource item yields null.
        if (!(item instanceof Resource r)) {
            return null;
        }

        // A resource that has content but no folder is returned as given, without touching the
        // cache.
        if (r.getFolderId() == null && r.getContent() != null) {
            // assume the resource is not in the cloud yet (localOnly)
            return r;
        }

        final Pair key = Pair.of(r.getFolderId(), r.getId().toHexString());
        Object resourceLock = new Object();
        // check if this method is already running for the same resource and synchronize on the same Object
        synchronized (pendingGetResourceCalls) {
            if (pendingGetResourceCalls.containsKey(key)) {
                resourceLock = pendingGetResourceCalls.get(key);
            } else {
                pendingGetResourceCalls.put(key, resourceLock);
            }
        }

        try {
            synchronized (resourceLock) {
                // Looks up the cached copy by id rather than using the passed item, so a resource
                // that is not cached returns null instead of being fetched.
                final Resource resource = getResource(r.getId().toHexString());
                if (resource == null) {
                    return null;
                }
                if (resource.getContent() != null) {
                    return resource;
                }
                if (resource.getFolderId() == null) {
                    // assume the resource is not in the cloud yet (localOnly)
                    return null;
                }
                return ensureResourceContentIsCached(resource.getFolderId(), resource.getId().toHexString());
            }
        } finally {
            synchronized (pendingGetResourceCalls) {
                pendingGetResourceCalls.remove(key);
            }
        }
    }

    /**
     * Returns the cached resource if it already has content, otherwise fetches it and caches it,
     * which records CHANGED; a null fetch result is returned uncached.
     */
    final Resource ensureResourceContentIsCached(String folderId, String resourceId) {
        Resource resource = getResource(resourceId);
        if (resource != null && resource.getContent() != null) {
            return resource;
        }

        resource = TeamSharingApi.getResource(folderId, resourceId);
        if (resource != null) {
            cacheResource(resource);
        }
        return resource;
    }

    public Resource refreshResource(String folderId, String resourceId) {
        // Holding the notifier lock keeps the flush task from copying pending changes between the
        // removal and the refetch.
        synchronized (cacheUpdateNotifier) {
            removeResourceFromCache(resourceId);
            return ensureResourceContentIsCached(folderId, resourceId);
        }
    }

    public void ensureResourceContentsAreCached(SharedFolder cp, ItemType type) {
        if (cp == null) {
            return;
        }
        // Ids missing from the cache give a null Resource, which the StoredItem overload turns
        // into a null result.
        final List<String> ids = cp.getItems();
        ids.forEach(id -> {
            Resource r = (Resource) cachedResources.get(id);
            ensureResourceContentIsCached(r);
        });
    }

    public void removeResourceFromCache(String resourceId) {
        final Resource resource = (Resource) cachedResources.remove(resourceId);
        cacheUpdateNotifier.recordChange(resource, UpdateType.DELETED);
    }

    public synchronized void cacheResourcesFromFolder(Folder f) {
        f.resources.forEach((Consumer<Resource>) this::cacheResource);
    }

    public void cacheResource(Resource r) {
        cachedResources.put(r.getId().toHexString(), r);
        cacheUpdateNotifier.recordChange(r, UpdateType.CHANGED);
    }

    public Resource getResource(String resourceId) {
        return (Resource) cachedResources.get(resourceId);
    }

    public void addCacheUpdatedListener(CacheUpdatedListener l) {
        cacheUpdateNotifier.addCacheUpdatedListener(l);
        // A new listener gets every cached resource as CHANGED at once, but only while the folder
        // cache is current; later changes come through the flush task.
        if (SharedFolderCache.INSTANCE.isCacheCurrent()) {
            Map<Object, UpdateType> currentResources = new LinkedHashMap<>();
            synchronized (cachedResources) {
                for (Object cp : cachedResources.values()) {
                    currentResources.put(cp, UpdateType.CHANGED);
                }
            }
            l.cacheItemsUpdated(currentResources);
        }
    }

    public void removeCacheUpdatedListener(CacheUpdatedListener l) {
        cacheUpdateNotifier.removeCacheUpdatedListener(l);
    }
}
