package app.explorer.nodes;

/**
 * An item reports whether it applies and gives a key for itself.
 */
public interface FilterCriteria {
    public abstract boolean isValid();
    public abstract String getKey();
}
