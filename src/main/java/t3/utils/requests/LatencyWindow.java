/*
 * Keeps a sliding window of the five most recent latency samples and reports their average,
 * leaving out the extremes once there are three or more. The list is synchronized, so samples can
 * be added from several threads.
 */
package t3.utils.requests;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

class LatencyWindow {

    private final List samples;

    LatencyWindow() {
        this.samples = Collections.synchronizedList(new LinkedList());
    }

    void addSample(int latency) {
        samples.add(latency);
        // Trims from the head, so the list holds the newest five samples in arrival order.
        while (samples.size() > 5) {
            samples.remove(0);
        }
    }

    // Average of the kept samples; with three or more, the lowest and highest are left out.
    int trimmedAverage() {
        // -1 means that no sample has been recorded yet.
        if (samples.isEmpty()) {
            return -1;
        }
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        long sum = 0L;
        synchronized (samples) {
            for (int sample : (List<Integer>) samples) {
                sum += sample;
                if (sample < min) {
                    min = sample;
                }
                if (sample > max) {
                    max = sample;
                }
            }
        }
        int length = samples.size();
        assert length > 0;
        if (length < 3) {
            return (int) (sum / length);
        }
        // Example: samples 10, 20, 30, 40 and 100 give (200 - 10 - 100) / 3 = 30.
        return (int) ((sum - min - max) / (length - 2));
    }
}
