package app.galtator.ui;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import app.capture.NanoTimeId;
import app.sync.SyncJob;

/**
 * The conflict scans already done in a history tab, by the action they were done for, so the
 * preview, the conflicts sub-tab and a restore do not scan the same action twice. Scans finish on
 * worker threads, hence the concurrent map.
 */
final class ConflictCache {

    private final Map<NanoTimeId, SyncJob> jobs = new ConcurrentHashMap<>();

    Optional<SyncJob> find(NanoTimeId actionId) {
        return Optional.ofNullable(jobs.get(actionId));
    }

    void put(SyncJob job) {
        jobs.put(job.getSource(), job);
    }

    /** Forgets every scan; the collection may have changed since. */
    void clear() {
        jobs.clear();
    }
}
