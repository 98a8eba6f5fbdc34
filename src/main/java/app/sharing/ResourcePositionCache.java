/*
 * Keeps the order of shared resources in a tree as a map from resource id to index, and persists
 * it to a settings file. Positions set from a tree listing are recorded in memory and passed to
 * listeners. A background thread is then woken to write the map if any index changed. The file is
 * read lazily on position lookups and seeds ids not yet seen. getComparator sorts stored items by
 * these indexes, and after setupEventHandler runs, deleted items lose their entry.
 */
package app.sharing;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import app.sharing.cache.ResourceCache;
import app.sharing.cache.UpdateType;
import app.ui.providers.StoredItem;
import t3.utils.AppPaths;
import t3.utils.NamedThread;
import t3.utils.SettingsStorage;

public enum ResourcePositionCache {
    INSTANCE;

    private static final int FILE_VERSION = 1;

    private static final String VERSION_KEY = "VERSION";
    private static final String RESOURCES_KEY = "RESOURCES";

    private static final String FILE_NAME = "resources-position.settings";

    /**
     * Set only after the file yielded a resources entry, so a missing file is read again on every
     * lookup.
     */
    private boolean resourcesFileLoaded = false;
    /**
     * True when no position has changed since the last save; a differing index clears it, and only
     * a save sets it again.
     */
    private boolean resourcesPositionFileUpdated = true;

    /**
     * Live positions used by the comparator; its monitor also serves as the wake-up signal for the
     * save thread.
     */
    final Map<String, Integer> resourcesPositionSettings = Collections.synchronizedMap(new HashMap<>());
    /**
     * Positions as last read from or written to the file, used to seed ids missing from the live
     * map; its monitor guards loading and saving.
     */
    final Map<String, Integer> resourcesFilePositionSettings = Collections.synchronizedMap(new HashMap<>());
    final Set<Consumer<List<Resource>>> positionCacheUpdateListeners = new HashSet<>();

    ResourcePositionCache() {
        // The thread waits on the live map's monitor in an endless loop; each notify runs one save
        // attempt, which does nothing when no position changed.
        Thread saveThread = new NamedThread(
            () -> {
                while (true) {
                    try {
                        synchronized (resourcesPositionSettings) {
                            resourcesPositionSettings.wait();
                        }
                        saveSharedResourcesSettings();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }, "ShareableResourcePositionCache::saveSharedResourcesSettings");
        saveThread.start();
    }

    public void setupEventHandler() {
        ResourceCache.INSTANCE.addCacheUpdatedListener(
            consumer -> consumer.forEach((k, v) -> {
                if (v == UpdateType.DELETED) {
                    removeResourcePositionFromCache(getResourcePositionId((StoredItem) k));
                }
            })
        );
    }

    private static String getResourcePositionId(StoredItem storedItem) {
        if (storedItem == null) {
            return null;
        }

        ItemMetadata metadata = storedItem.getMetadata();

        if (metadata != null) {
            return metadata.getResourceId();
        }

        return null;
    }

    private int getResourcePositionOnTree(StoredItem storedItem) {
        return getResourcePositionOnTree(getResourcePositionId(storedItem));
    }

    /**
     * Null ids sort as 0. The first lookup of an id copies its file position, or 0, into the live
     * map, and from then on the live value is used.
     */
    private int getResourcePositionOnTree(String value) {
        if (value == null) {
            return 0;
        }

        loadSharedResourcesSettings();

        if (!resourcesPositionSettings.containsKey(value)) {
            resourcesPositionSettings.put(value,
                resourcesFilePositionSettings.getOrDefault(value, 0));
        }

        return resourcesPositionSettings.get(value);
    }

    public void setResourcesPositionOnTree(Collection<?> treeItems) {
        setResourcesPositionOnTree(
            treeItems.stream()
                .filter(Objects::nonNull)
                .filter(Resource.class::isInstance)
                .map(Resource.class::cast)
                .toList()
        );
    }

    /**
     * Indexes follow list order from 0. Items without metadata are skipped but still use up an
     * index, so in a list of three where the second has none, the third gets 2. Listeners then get
     * the same list, and the save thread is woken.
     */
    public void setResourcesPositionOnTree(List<Resource> resources) {
        AtomicInteger atomicIndex = new AtomicInteger(0);
        resources.forEach(
            res -> setResourcePositionOnTree(res, atomicIndex.getAndIncrement())
        );

        positionCacheUpdateListeners.forEach(
            consumer -> consumer.accept(resources)
        );

        triggerSaveSharedResourcesSettings();
    }

    private void setResourcePositionOnTree(StoredItem storedItem, int position) {
        String value = getResourcePositionId(storedItem);
        if (value == null) {
            return;
        }
        // The flag survives only if every new index equals the old one: an item moving from 2 to 3
        // clears it, so the next save writes the file. The lookup also loads the file and seeds
        // the id.
        resourcesPositionFileUpdated &= getResourcePositionOnTree(value) == position;
        resourcesPositionSettings.put(value, position);
    }

    private void loadSharedResourcesSettings() {
        synchronized (resourcesFilePositionSettings) {
            if (resourcesFileLoaded) {
                return;
            }

            var data = SettingsStorage.getInstance().read(getResourcesFile());

            if (data != null && data.containsKey(RESOURCES_KEY)) {
                var resourcesInfo = data.get(RESOURCES_KEY);
                if (resourcesInfo instanceof Map) {
                    ((Map<?, ?>)resourcesInfo).forEach((resId, position) -> {
                        // Each position is cast to Integer, so the file must hold integer values.
                        int positionValue = ((Integer)position).intValue();
                        resourcesFilePositionSettings.put((String)resId, positionValue);
                    });
                }
                resourcesFileLoaded = true;
            }
        }
    }

    private void saveSharedResourcesSettings() {
        synchronized (resourcesFilePositionSettings) {
            // Skips writing when nothing changed or there are no positions; after a write the file
            // mirror becomes a copy of the live map.
            if (resourcesPositionFileUpdated || resourcesPositionSettings.isEmpty()) {
                return;
            }

            var data = new HashMap<String, Object>();
            data.put(VERSION_KEY, FILE_VERSION);
            data.put(RESOURCES_KEY, new HashMap<>(resourcesPositionSettings));
            SettingsStorage.getInstance().write(getResourcesFile(), data);

            resourcesFilePositionSettings.clear();
            resourcesFilePositionSettings.putAll(resourcesPositionSettings);

            resourcesPositionFileUpdated = true;
        }
    }

    private void triggerSaveSharedResourcesSettings() {
        synchronized (resourcesPositionSettings) {
            resourcesPositionSettings.notify();
        }
    }

    public void removeResourcePositionFromCache(final String resourcePositionId) {
        if (resourcePositionId == null) {
            return;
        }

        resourcesPositionSettings.remove(resourcePositionId);
    }

    public void removeResourcePositionFromCache(Resource item) {
        if (item == null) {
            return;
        }
        removeResourcePositionFromCache(getResourcePositionId(item));
    }

    public Comparator<StoredItem> getComparator() {
        // Ascending by stored index; items with no id or no stored position share index 0.
        return Comparator.comparing(this::getResourcePositionOnTree);
    }

    private Path getResourcesFile() {
        return AppPaths.getSettingsFile(FILE_NAME);
    }

    public void addCacheUpdatedListener(Consumer<List<Resource>> listener) {
        positionCacheUpdateListeners.add(listener);
    }

    public void removeCacheUpdatedListener(Consumer<List<Resource>> listener) {
        positionCacheUpdateListeners.remove(listener);
    }
}
