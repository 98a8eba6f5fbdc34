package app.utils.docsview;

import java.util.Objects;
import java.util.Optional;

import app.utils.document.FieldType;

/**
 * One step of a {@link DocumentRef}: a field name (or array index as text) and, when known, the
 * type the field had where the path was taken. Steps compare by name and type.
 */
public final class PathElement {

    private final String name;
    private final FieldType fieldType;

    public PathElement(String name, FieldType fieldType) {
        this.name = name;
        this.fieldType = fieldType;
    }

    public String getName() {
        return name;
    }

    /** Empty for a step whose type was not recorded; such a step accepts any container. */
    public Optional<FieldType> getFieldType() {
        return Optional.ofNullable(fieldType);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof PathElement)) {
            return false;
        }
        PathElement that = (PathElement) other;
        return Objects.equals(name, that.name) && fieldType == that.fieldType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, fieldType);
    }

    @Override
    public String toString() {
        return fieldType == null ? name : name + ":" + fieldType;
    }
}
