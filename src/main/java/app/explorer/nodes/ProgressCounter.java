/*
 * Integer counter with a dirty flag: incrementBy adds to the value and clears the flag, and
 * resetIfRequested sets the value to DEFAULT_STEP, 10, only when asked.
 */
package app.explorer.nodes;

public interface ProgressCounter {
    int DEFAULT_STEP = 10;

    int getValue();
    void setValue(int value);

    void setDirty(boolean flag);

    default void incrementBy(final int value) {
        setValue(getValue() + value);
        setDirty(false);
    }

    default void resetIfRequested(final boolean requested) {
        if (requested) {
            setValue(DEFAULT_STEP);
        }
    }

}
