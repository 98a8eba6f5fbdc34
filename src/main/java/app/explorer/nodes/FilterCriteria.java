package app.explorer.nodes;

/**
 * A filter reports whether it applies and gives the text nodes are matched against.
 */
public interface FilterCriteria {
    public abstract boolean isActive();
    public abstract String getFilterText();
}
