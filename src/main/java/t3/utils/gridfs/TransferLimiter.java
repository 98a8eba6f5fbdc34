package t3.utils.gridfs;

/**
 * Caps how many bytes the GridFS upload workers send per interval, so a large upload does not
 * take the whole link; the controller passes the interval beside it. Workers call acquire before
 * each chunk and wait until the current interval has room for it. A chunk larger than the whole
 * allowance is let through at the start of an interval, so it is never blocked for good.
 */
public class TransferLimiter {

    private final long bytesPerInterval;
    private long intervalStart;
    private long usedInInterval;

    public TransferLimiter(long bytesPerInterval) {
        this.bytesPerInterval = bytesPerInterval;
    }

    public long getBytesPerInterval() {
        return bytesPerInterval;
    }

    /** Blocks until bytes more may be sent within an interval of intervalMillis. */
    public synchronized void acquire(long bytes, int intervalMillis) throws InterruptedException {
        while (true) {
            long now = System.currentTimeMillis();
            if (now - intervalStart >= intervalMillis) {
                intervalStart = now;
                usedInInterval = 0;
            }
            if (usedInInterval == 0 || usedInInterval + bytes <= bytesPerInterval) {
                usedInInterval += bytes;
                return;
            }
            wait(Math.max(1, intervalStart + intervalMillis - now));
        }
    }
}
