package app.utils.document;

/**
 * A display text attached to a field (for example a byte count shown as "1.2 MB") that the views
 * show instead of the raw value.
 */
@FunctionalInterface
public interface DocumentFieldAttribute {
    String getDisplayText();
}
