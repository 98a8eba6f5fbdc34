/*
 * Callback that receives one batch of changed objects, each mapped to its update type.
 */
package app.sharing.cache;

import java.util.Map;

@FunctionalInterface
public interface CacheUpdatedListener {
    void cacheItemsUpdated(Map<Object, UpdateType> updates);
}
