package app.sharing.cache;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import app.sharing.SharedFolder;
import app.sharing.Resource;
import t3.k.sharing.EventHandler;
import t3.k.sharing.ItemStatus;
import t3.model.sharing.ListenerResetEvent;
import t3.k.sharing.ServiceItem;
import t3.k.sharing.ShareItem;

/**
 * Keeps the resource cache in line with folder and resource events.
 */
class ResourceEventHandler implements EventHandler {

    final ResourceCache resourceCache;

    ResourceEventHandler(ResourceCache resourceCache) {
        this.resourceCache = resourceCache;
    }

    @Override
    public void visitSharingEvent(ListenerResetEvent event) {
        // remove all cached resources (because listener has been reset)
        final HashSet<String> ids;
        synchronized (resourceCache.cachedResources) {
            ids = new HashSet<String>(resourceCache.cachedResources.keySet());
        }
        ids.forEach(id -> resourceCache.removeResourceFromCache(id));
    }

    @Override
    public void visitFolderNotification(ShareItem shareItem) {
        if (shareItem.getType() == ItemStatus.DELETED) {
            // The stream reads from the synchronized map while holding its lock, and the keys
            // are collected into a list first so removal, done after the lock is let go, does not
            // change the map during the stream.
            final List<String> resourcesToRemove;
            synchronized (resourceCache.cachedResources) {
                // remove all resources in the deleted folder (key is resourceId)
                resourcesToRemove = ((Map<String, Object>) resourceCache.cachedResources)
                        .entrySet().stream()
                        .filter(e -> shareItem.getFolderId() != null && shareItem.getFolderId().equals(((Resource) e.getValue()).getFolderId()))
                        .map(Map.Entry::getKey)
                        .toList();
            }
            for (String key : resourcesToRemove) {
                resourceCache.removeResourceFromCache(key);
            }
        }
    }

    @Override
    public void visitFolder(ServiceItem item) {
        // Events for folders that are not in the folder cache are ignored.
        SharedFolder sharedFolder = SharedFolderCache.INSTANCE.getSharedFolder(item.getFolderId());
        if (sharedFolder != null) {
            if (item.getType() == ItemStatus.NEW) {
                // add resource id to connection panel
                sharedFolder.withItems((Consumer<List<String>>) list -> {
                    // The service URL serves as the resource id, and the contains check keeps
                    // repeated NEW events from adding duplicates.
                    if (!list.contains(item.getServiceUrl())) {
                        list.add(item.getServiceUrl());
                    }
                });
                if (resourceCache.getResource(item.getServiceUrl()) == null) {
                    // if we get a change notification and don't have the new resource in here yet,
                    // we want to fetch it now
                    resourceCache.ensureResourceContentIsCached(item.getFolderId(), item.getServiceUrl());
                }

            } else if (item.getType() == ItemStatus.CHANGED) {
                // re-fetch the resource into the cache, which also notifies the cache listeners
                resourceCache.refreshResource(item.getFolderId(), item.getServiceUrl());

            } else if (item.getType() == ItemStatus.DELETED) {
                // Removes the id from the panel first, then from the cache, which records it as
                // DELETED.
                sharedFolder.withItems((Consumer<List<String>>) list -> list.remove(item.getServiceUrl()));
                resourceCache.removeResourceFromCache(item.getServiceUrl());
            }
        }
    }
}
