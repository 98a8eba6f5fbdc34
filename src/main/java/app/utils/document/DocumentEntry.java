package app.utils.document;

/**
 * A field read back from a built document for its value.
 */
public interface DocumentEntry {
    Object getValue();
}
