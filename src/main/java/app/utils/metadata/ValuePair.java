/*
 * Mutable holder for two arbitrary objects and a flag that starts out false.
 */
package app.utils.metadata;

public class ValuePair {

    public Object first;
    public Object second;
    public boolean flagged = false;

    public ValuePair() {
    }

    public ValuePair(Object first, Object second) {
        super();
        this.first = first;
        this.second = second;
    }
}
