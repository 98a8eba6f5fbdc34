package app.utils.metadata;

/**
 * Side of a comparison: source or target.
 */
public enum CompareOptions {
    SOURCE,
    TARGET;

    /**
     * TARGET maps to SOURCE and everything else to TARGET; never returns null.
     */
    public CompareOptions getOppositeLocation() {
        if (this.equals(TARGET)) {
            return CompareOptions.SOURCE;
        }
        return CompareOptions.TARGET;
    }
}
