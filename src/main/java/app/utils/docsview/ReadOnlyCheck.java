package app.utils.docsview;

/**
 * Says whether writes are blocked (the read-only lock of a view, or a read-only connection).
 */
@FunctionalInterface
public interface ReadOnlyCheck {
    boolean isReadOnly();
}
