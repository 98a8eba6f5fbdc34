/*
 * Identifies a capture action by a System.nanoTime reading. Ids compare by value, so an id rebuilt
 * with of() from getNanoTime equals the original. The reading is only meaningful within one JVM
 * run, not as a wall-clock time.
 */
package app.capture;

import java.util.Objects;

public class NanoTimeId {
    private final long nanoTime;

    public NanoTimeId() {
        this.nanoTime = System.nanoTime();
    }

    private NanoTimeId(long nanoTime) {
        this.nanoTime = nanoTime;
    }

    public static NanoTimeId of(long fromNanos) {
        return new NanoTimeId(fromNanos);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NanoTimeId that = (NanoTimeId) o;
        return nanoTime == that.nanoTime;
    }

    @Override
    public int hashCode() {
        return Objects.hash(nanoTime);
    }

    public long getNanoTime() {
        return nanoTime;
    }
    
}
