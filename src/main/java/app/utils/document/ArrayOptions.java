package app.utils.document;

/**
 * How arrays are detected when a schema is read: the mode, and whether sub-fields are included.
 */
public interface ArrayOptions {
    ArrayDetectionMode getArrayMode();

    boolean isIncludeSubs();
}
