package t3.utils.sqlexport.schema;

import org.apache.commons.lang3.mutable.MutableInt;

/**
 * The rows a run has written to one table so far. The count numbers the generated keys of the
 * table's rows, and is saved with an incremental run so the next one goes on from it.
 */
public class StageNode {

    private final MutableInt counter;

    public StageNode(int start) {
        this.counter = new MutableInt(start);
    }

    public MutableInt getCounter() {
        return counter;
    }

    /** Counts one more row and returns its number (1 for the first row of a fresh table). */
    public int next() {
        return counter.incrementAndGet();
    }
}
