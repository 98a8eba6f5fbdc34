package app.utils.docsview;

/**
 * Tells a view's action set whether the view is read-only, so editing actions are withheld.
 */
@FunctionalInterface
public interface ReadOnlySource extends ReadOnlyCheck {
}
