package t3.utils.requests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.ExecutionException;

import com.google.common.util.concurrent.ListenableFuture;

import org.junit.jupiter.api.Test;

/**
 * Server statistics requests: only the newest request's answer counts, and the latency shown is
 * a trimmed average of the last five.
 */
class RequestTrackerTest {

    @Test
    void newestRequestWinsAndOlderAnswersAreSuperseded() throws Exception {
        RequestTracker tracker = new RequestTracker();
        assertNull(tracker.getLatestFuture());
        assertEquals(-1, tracker.getAverageLatency());

        long older = tracker.startRequest();
        long newer = tracker.startRequest();
        assertFalse(tracker.getLatestFuture().isDone());

        assertFalse(tracker.complete(older, "old stats"));
        assertTrue(tracker.complete(newer, "new stats"));
        assertEquals("new stats", tracker.getLatestFuture().get());
        assertTrue(tracker.getAverageLatency() >= 0);

        long failing = tracker.startRequest();
        IllegalStateException error = new IllegalStateException("server gone");
        assertTrue(tracker.fail(failing, error));
        ListenableFuture latest = tracker.getLatestFuture();
        ExecutionException thrown = assertThrows(ExecutionException.class, latest::get);
        assertSame(error, thrown.getCause());
    }

    @Test
    void latencyAverageDropsExtremesAndKeepsFiveSamples() {
        LatencyWindow window = new LatencyWindow();
        window.addSample(10);
        window.addSample(30);
        assertEquals(20, window.trimmedAverage());

        window.addSample(20);
        window.addSample(40);
        window.addSample(500);
        assertEquals(30, window.trimmedAverage());

        // A sixth sample pushes out the oldest (10): 30, 20, 40, 500, 25 -> (30 + 40 + 25) / 3.
        window.addSample(25);
        assertEquals(31, window.trimmedAverage());
    }
}
