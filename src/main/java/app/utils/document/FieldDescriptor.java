package app.utils.document;

/**
 * A field offered by name (for example in the index editor's field list).
 */
public interface FieldDescriptor {
    String getName();
}
