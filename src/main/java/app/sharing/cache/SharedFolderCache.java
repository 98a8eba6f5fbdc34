/*
 * Singleton cache of shared folders keyed by folder hex id, plus a map from a name-based UUID of
 * the id bytes to that hex id. The full folder list is fetched from TeamSharingApi when the cache
 * is flagged outdated. Loading a folder also caches its resources in ResourceCache. Methods here
 * change the maps while holding the notifier's monitor, the lock CacheFlushTask takes, so a
 * multi-step update is not flushed half done. setupEventHandler starts the flush timer and
 * registers a FolderEventHandler.
 */
package app.sharing.cache;

import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bson.types.ObjectId;

import app.sharing.Folder;
import app.sharing.SharedFolder;
import t3.k.sharing.EventDispatcher;
import t3.k.sharing.EventHandler;
import t3.k.sharing.TeamSharingApi;
import t3.utils.FeatureFlags;

public enum SharedFolderCache {
    INSTANCE;

    /**
     * Insertion ordered; getSharedFolders sorts by id before returning.
     */
    final Map cachedFolders = new LinkedHashMap();
    /**
     * Lets getSharedFolder(UUID) resolve a folder's hex id from the UUID built by
     * putFolderIntoCache.
     */
    private final Map folderUUIDs = new LinkedHashMap();
    /**
     * Starts true; once false, the next getSharedFolders with team sharing enabled reloads
     * everything and sets it back.
     */
    private volatile boolean cacheIsCurrent = true;
    private final CacheUpdateNotifier cacheUpdateNotifier = new CacheUpdateNotifier();

    public void setupEventHandler() {
        cacheUpdateNotifier.startFlushTimer();
        EventDispatcher ed = EventDispatcher.INSTANCE;
        ed.addEventHandler(createNotificationHandler());
    }

    private EventHandler createNotificationHandler() {
        return new FolderEventHandler(this);
    }

    public boolean isCacheCurrent() {
        return cacheIsCurrent;
    }

    public void setCacheOutdated() {
        cacheIsCurrent = false;
        // Drops each folder under one hold of the lock, recording DELETED for it; the copied key
        // set keeps removal from changing the set being iterated.
        synchronized (cacheUpdateNotifier) {
            new HashSet<String>(cachedFolders.keySet())
                    .forEach(this::removeFolderFromCache);
        }
    }

    /**
     * If the fetch returns null, the folder stays removed.
     */
    final void refreshFolder(String folderId) {
        synchronized (cacheUpdateNotifier) {
            removeFolderFromCache(folderId);
            fetchFolder(folderId);
        }
    }

    final void removeFolderFromCache(String folderId) {
        // A folderId that is not a valid ObjectId hex string throws here, before the lock is
        // taken.
        final byte[] b = new ObjectId(folderId).toByteArray();
        synchronized (cacheUpdateNotifier) {
            folderUUIDs.remove(UUID.nameUUIDFromBytes(b));
            final SharedFolder connectionPanel = (SharedFolder) cachedFolders.remove(folderId);
            cacheUpdateNotifier.recordChange(connectionPanel, UpdateType.DELETED);
        }
    }

    public SharedFolder getSharedFolder(UUID uuid) {
        synchronized (cacheUpdateNotifier) {
            // An unknown UUID gives a null id, so the lookup below returns null.
            return getSharedFolder((String) folderUUIDs.get(uuid));
        }
    }

    public SharedFolder getSharedFolder(String folderId) {
        synchronized (cacheUpdateNotifier) {
            // A stale cache triggers a reload attempt before the lookup.
            if (!cacheIsCurrent) {
                // refresh the cachedFolders Map to get the most recent version
                // of all folders (including resources)
                getSharedFolders();
            }
            return (SharedFolder) cachedFolders.get(folderId);
        }
    }

    private SharedFolder fetchFolder(String folderId) {
        Folder folder = TeamSharingApi.getFolder(folderId);
        if (folder == null) {
            return null;
        }
        putFolderIntoCache(folder);
        return folder.connection;
    }

    public List<SharedFolder> getSharedFolders() {
        synchronized (cacheUpdateNotifier) {
            // With team sharing disabled, an outdated cache is left as it is and the flag stays
            // false.
            if (!cacheIsCurrent && FeatureFlags.TEAM_SHARING.isEnabled()) {
                // Clearing records no DELETED updates; only the CHANGED of each reloaded folder is
                // recorded.
                cachedFolders.clear();
                folderUUIDs.clear();
                final List<Folder> sharedFolders = TeamSharingApi.getSharedFolders();
                sharedFolders.forEach(this::putFolderIntoCache);
                cacheIsCurrent = true;
            }
            // A new list each call, ordered by folder id whatever the insertion order.
            return (List) cachedFolders.values().stream()
                    .sorted(Comparator.comparing(SharedFolder::getId))
                    .collect(Collectors.toList());
        }
    }

    private void putFolderIntoCache(Folder f) {
        // A folder without a connection is skipped entirely, its resources included.
        if (f.connection != null) {
            final ObjectId id = f.connection.getId();
            folderUUIDs.put(UUID.nameUUIDFromBytes(id.toByteArray()), id.toHexString());
            cachedFolders.put(id.toHexString(), f.connection);
            ResourceCache.INSTANCE.cacheResourcesFromFolder(f);
            cacheUpdateNotifier.recordChange(f.connection, UpdateType.CHANGED);
        }
    }

    public void addCacheUpdatedListener(CacheUpdatedListener l) {
        cacheUpdateNotifier.addCacheUpdatedListener(l);
        // A new listener gets all folders as CHANGED right away when the cache is current;
        // getSharedFolders does not refetch then.
        if (cacheIsCurrent) {
            final Map<Object, UpdateType> currentFolders = new LinkedHashMap<>();
            for (SharedFolder cp : (List<SharedFolder>) getSharedFolders()) {
                currentFolders.put(cp, UpdateType.CHANGED);
            }
            l.cacheItemsUpdated(currentFolders);
        }
    }

    public void removeCacheUpdatedListener(CacheUpdatedListener l) {
        cacheUpdateNotifier.removeCacheUpdatedListener(l);
    }
}
