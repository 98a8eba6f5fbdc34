package app.sharing.cache;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimerTask;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

/**
 * Timer task that hands the changes recorded since the last run to every listener as one map, then
 * clears only the entries it actually delivered.
 */
class CacheFlushTask extends TimerTask {

    final CacheUpdateNotifier notifier;

    CacheFlushTask(CacheUpdateNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void run() {

        Map<Object, UpdateType> changesToFlush;
        synchronized (notifier) {
            // The copy is taken under the notifier's lock, so listeners are called on a snapshot
            // and never on the live map.
            changesToFlush = new LinkedHashMap<>(notifier.pendingChanges);
        }

        // Nothing pending means no listener is called on this tick.
        if (changesToFlush.isEmpty()) {
            return;
        }

        notifier.listeners.forEach((Consumer<CacheUpdatedListener>) l -> {
            try {
                l.cacheItemsUpdated(changesToFlush);

            } catch (Exception e) {
                // don't let errors in any listener prevent other listeners
                // (and this thread!) from getting updates
                Logger.error(e);
            }
        });

        // don't remove updated objects from the list if they were updated while we were iterating
        synchronized (notifier) {
            changesToFlush.forEach((o, u) -> {
                // Compared by identity on the enum value: an entry whose type changed after the
                // snapshot is kept for the next tick.
                if (notifier.pendingChanges.get(o) == u) {
                    // the same Resource or folder is in pendingChanges with
                    // the same UpdateType that we just sent to all the listeners
                    notifier.pendingChanges.remove(o);
                }
            });
        }
    }
}
