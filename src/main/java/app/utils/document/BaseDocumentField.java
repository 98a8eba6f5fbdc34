package app.utils.document;

/**
 * A field as the document comparison handles it: it reads the field's path, type and value, marks
 * how it differs and links it with the field it was compared with.
 */
public interface BaseDocumentField {
    String describe();

    String getName();

    FieldType getFieldType();

    Object getValue();

    void markDiffering(DiffKind kind);

    void setCounterpart(BaseDocumentField counterpart);
}
