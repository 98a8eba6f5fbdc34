/*
 * Batches cache changes, keyed by the changed object, and delivers them to listeners. recordChange
 * and CacheFlushTask both lock this notifier, and a later change to the same object replaces its
 * earlier type. startFlushTimer runs the flush task on a daemon timer every 500 ms, starting after
 * 500 ms.
 */
package app.sharing.cache;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class CacheUpdateNotifier {

    final Map pendingChanges = new LinkedHashMap<>();
    final List listeners = new CopyOnWriteArrayList<>();
    private final Timer timer = new Timer(true);

    public void addCacheUpdatedListener(CacheUpdatedListener l) {
        listeners.add(l);
    }

    public void removeCacheUpdatedListener(CacheUpdatedListener l) {
        listeners.remove(l);
    }

    public synchronized void recordChange(Object object, UpdateType updateType) {
        pendingChanges.put(object, updateType);
    }

    public void startFlushTimer() {
        TimerTask timerTask = new CacheFlushTask(this);
        timer.schedule(timerTask, 500, 500);
    }
}
