/*
 * Per-path counters filled during schema merging: occurrences by value type and by parent type.
 */
package t3.utils.schema;

import java.util.HashMap;
import java.util.Map;

public class FieldStats {

    public final Map valueCounts;

    public final Map childCounts;

    public FieldStats() {
        this.valueCounts = new HashMap();
        this.childCounts = new HashMap();
    }
}
