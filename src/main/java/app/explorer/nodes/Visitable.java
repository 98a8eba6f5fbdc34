package app.explorer.nodes;

/**
 * A tree node that accepts a {@link NodeVisitor}.
 */
public interface Visitable {
    void accept(final NodeVisitor visitor);
}
