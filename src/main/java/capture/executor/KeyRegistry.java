package capture.executor;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.capture.NanoTimeId;

/**
 * Process-wide record of which actions and collections have a worker running right now.
 */
public class KeyRegistry {

    /**
     * Wrapped as synchronized because worker threads register and unregister while other threads
     * query it.
     */
    private final Set keys = Collections.synchronizedSet(new HashSet());

    public void register(String collectionName, NanoTimeId action) {
        keys.add(new AssignmentKey(collectionName, action));
    }

    /**
     * Removes every key carrying this action, whatever its collection.
     */
    public void unregister(NanoTimeId action) {
        keys.removeIf((key) -> {
            AssignmentKey k = (AssignmentKey) key;
            return k.action.equals(action);
        });
    }

    public boolean contains(NanoTimeId action) {
        // Iterating the stream of a synchronized set is not locked by the set, so its lock is held
        // here to keep a concurrent register or unregister out.
        synchronized (keys) {
            return keys.stream().anyMatch((key) -> {
                AssignmentKey k = (AssignmentKey) key;
                return k.action.equals(action);
            });
        }
    }

    public boolean containsCollection(String collectionName) {
        synchronized (keys) {
            return keys.stream().anyMatch((key) -> {
                AssignmentKey k = (AssignmentKey) key;
                return k.collectionName.equals(collectionName);
            });
        }
    }
}
