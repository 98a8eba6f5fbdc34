/*
 * Immutable pairing of a value with an integer index, carried optionally in a CaptureContext.
 */
package app.capture;

public class IndexedValue {
    private final Object value;
    private final int index;

    public IndexedValue(Object value, int index) {
        this.value = value;
        this.index = index;
    }

    public Object getValue() {
        return value;
    }

    public int getIndex() {
        return index;
    }
}
