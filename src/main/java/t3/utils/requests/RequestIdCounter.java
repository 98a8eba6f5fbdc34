/*
 * Hands out request ids for the whole process, starting at 1 and rising by one per call.
 */
package t3.utils.requests;

import java.util.concurrent.atomic.AtomicLong;

enum RequestIdCounter {

    INSTANCE;

    private final AtomicLong counter = new AtomicLong();

    public long next() {
        return counter.incrementAndGet();
    }
}
