package app.utils.document;

/**
 * A value the user selected or typed, with its type and the field holding it.
 */
public interface DocumentValue {
    FieldType getType();

    DocumentField2 getParent();
}
