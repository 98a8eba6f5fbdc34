package app.sharing.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Team sharing cache: changes are collected and handed to every listener on the timer's tick.
 */
class CacheUpdateNotifierTest {

    @Test
    void flushDeliversPendingChangesOnceToEveryListener() {
        CacheUpdateNotifier notifier = new CacheUpdateNotifier();
        List<Map<Object, UpdateType>> received = new ArrayList<>();
        notifier.addCacheUpdatedListener(updates -> { throw new IllegalStateException("broken listener"); });
        notifier.addCacheUpdatedListener(updates -> received.add(new LinkedHashMap<>(updates)));

        notifier.recordChange("folder", UpdateType.CHANGED);
        notifier.recordChange("query", UpdateType.CHANGED);
        notifier.recordChange("query", UpdateType.DELETED);
        CacheFlushTask task = new CacheFlushTask(notifier);
        task.run();

        assertEquals(List.of(Map.of("folder", UpdateType.CHANGED, "query", UpdateType.DELETED)), received);
        assertTrue(notifier.pendingChanges.isEmpty());

        task.run();
        assertEquals(1, received.size());
    }

    @Test
    void changeRecordedDuringDeliveryIsKeptForTheNextTick() {
        CacheUpdateNotifier notifier = new CacheUpdateNotifier();
        List<Map<Object, UpdateType>> received = new ArrayList<>();
        notifier.addCacheUpdatedListener(updates -> {
            received.add(new LinkedHashMap<>(updates));
            if (received.size() == 1) {
                notifier.recordChange("query", UpdateType.DELETED);
            }
        });
        notifier.recordChange("query", UpdateType.CHANGED);

        CacheFlushTask task = new CacheFlushTask(notifier);
        task.run();
        assertEquals(Map.of("query", UpdateType.DELETED), notifier.pendingChanges);
        task.run();
        assertEquals(Map.of("query", UpdateType.DELETED), received.get(1));
        assertTrue(notifier.pendingChanges.isEmpty());
    }
}
