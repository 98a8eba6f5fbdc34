/*
 * A mutable holder for an array detection mode and a flag for including sub-fields, exposed
 * through ArrayOptions. It defaults to EXACT and true. The with methods change this instance and
 * return it, so create() can be followed by a chain of settings on one object.
 */
package app.utils.document;

import java.util.ArrayList;
import java.util.List;

public class ArrayDetectionOptions implements ArrayOptions {
    private ArrayDetectionMode arrayMode = ArrayDetectionMode.EXACT;
    private boolean includeSubs = true;

    @Override
    public ArrayDetectionMode getArrayMode() {
        return this.arrayMode;
    }

    @Override
    public boolean isIncludeSubs() {
        return this.includeSubs;
    }

    public ArrayDetectionOptions withArrayMode(final ArrayDetectionMode arrayMode) {
        this.arrayMode = arrayMode;
        return this;
    }

    public ArrayDetectionOptions withIncludeSubs(final boolean b) {
        this.includeSubs = b;
        return this;
    }

    public static ArrayDetectionOptions create(){
        return new ArrayDetectionOptions();
    }

    @Override
    public String toString() {
        return String.format("(Array:%s) (Subs:%s)", this.getArrayMode(), isIncludeSubs());
    }

    /**
     * Yields eight instances, two per mode, with true before false for each mode.
     */
    static List<ArrayDetectionOptions> allCombinations(){
        final List<ArrayDetectionOptions> allOptions = new ArrayList<>();
        for (final ArrayDetectionMode arrayDetectionMode : ArrayDetectionMode.values()) {
            for (final boolean includeSubs : new boolean[]{true, false}) {
                // A fresh instance per entry; reusing one would leave every list entry pointing at
                // the last settings.
                allOptions.add(create().withArrayMode(arrayDetectionMode).withIncludeSubs(includeSubs));
            }
        }

        return allOptions;
    }
}
