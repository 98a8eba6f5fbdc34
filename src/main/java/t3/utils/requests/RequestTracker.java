/*
 * Tracks requests by id, each with a future that is completed or failed later, and keeps each
 * start time so that finishing a request adds a latency sample. startRequest registers ids in
 * insertion order. finish reports whether the finished id is still the newest registered, resolves
 * its future, then prunes so that only the newest done request and the not-yet-done ones stay.
 * getLatestFuture lets callers wait on whichever request was started last.
 */
package t3.utils.requests;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.pmw.tinylog.Logger;

public class RequestTracker {

    /**
     * Insertion-ordered map from id to future, so the last key is the most recently started
     * request; compound reads lock on the map itself.
     */
    private final Map pending;

    /**
     * Start instants keyed by id; each entry is removed when its request finishes.
     */
    private final Map startTimes;

    private final LatencyWindow latencies;

    public RequestTracker() {
        this.pending = Collections.synchronizedMap(new LinkedHashMap());
        this.startTimes = new ConcurrentHashMap();
        this.latencies = new LatencyWindow();
    }

    public long startRequest() {
        long id = RequestIdCounter.INSTANCE.next();
        SettableFuture future = SettableFuture.create();
        this.pending.put(id, future);
        this.startTimes.put(id, Instant.now());
        Logger.debug("initiating request");
        return id;
    }

    public boolean complete(long requestId, Object result) {
        return finish(requestId, result, null);
    }

    public boolean fail(long requestId, Throwable e) {
        return finish(requestId, null, e);
    }

    private boolean finish(long requestId, Object result, Throwable error) {
        Logger.debug("request is completed");
        SettableFuture future = (SettableFuture) pending.get(requestId);
        // Computed before pruning and before the future is resolved; any request started after
        // this one makes it false.
        boolean isMostRecent = isMostRecent(requestId);
        if (isMostRecent) {
            Logger.debug("request is the most recent");
        } else {
            Logger.debug("request has been superseded");
        }
        // The end instant is taken before the future is set, so work triggered by resolving it is
        // not counted in the latency.
        recordLatency(requestId);
        if (error != null) {
            future.setException(error);
        } else {
            future.set(result);
        }
        prune();
        return isMostRecent;
    }

    // Keeps the newest completed request and removes the older completed ones.
    private void prune() {
        synchronized (pending) {
            // Keys are copied and reversed so the scan runs from newest to oldest. The first loop
            // skips not-yet-done requests until it reaches the newest done one, which is kept.
            // Example: ids 1 done, 2 pending, 3 done, 4 pending are scanned as 4, 3, 2, 1; the
            // first loop stops at 3.
            List reversed = new ArrayList(pending.keySet());
            Collections.reverse(reversed);
            Iterator iter = reversed.iterator();
            while (iter.hasNext()) {
                Long nextId = (Long) iter.next();
                SettableFuture future = (SettableFuture) pending.get(nextId);
                if (future.isDone()) {
                    break;
                }
            }
            // Continues after the kept entry: older done entries are removed and pending ones
            // stay. In the example, 2 stays and 1 goes, leaving 2, 3 and 4. Removing from the map
            // is allowed because the loop iterates the copy.
            while (iter.hasNext()) {
                Long nextId = (Long) iter.next();
                SettableFuture future = (SettableFuture) pending.get(nextId);
                if (future.isDone()) {
                    pending.remove(nextId);
                }
            }
        }
    }

    public ListenableFuture getLatestFuture() {
        synchronized (pending) {
            if (pending.isEmpty()) {
                // The map is empty only before any request has started, because prune keeps at
                // least the newest done entry and never removes pending ones.
                return null;
            }
            long id = getLatestId();
            ListenableFuture future = (ListenableFuture) pending.get(id);
            return future;
        }
    }

    private Long getLatestId() {
        synchronized (pending) {
            if (pending.isEmpty()) {
                return null;
            }
            // The last key of the insertion-ordered copy is the id registered most recently.
            LinkedList list = new LinkedList(pending.keySet());
            return (Long) list.getLast();
        }
    }

    private boolean isMostRecent(Long requestId) {
        assert !pending.isEmpty();
        Long latestId = getLatestId();
        return latestId != null && latestId.equals(requestId);
    }

    private void recordLatency(long requestId) {
        Instant startTime = (Instant) startTimes.get(requestId);
        if (startTime != null) {
            Duration latency = Duration.between(startTime, Instant.now());
            // Elapsed time is truncated to whole milliseconds.
            int latencyMillis = (int) latency.toMillis();
            latencies.addSample(latencyMillis);
        }
        // The start entry is removed whether or not one was found.
        startTimes.remove(requestId);
    }

    /**
     * Returns -1 until the first request has finished.
     */
    public int getAverageLatency() {
        int latency = latencies.trimmedAverage();
        return latency;
    }
}
