package app.utils.docsview;

import java.util.Objects;

import app.utils.docsview.tableview.DocField;

/**
 * The key a column's saved state is kept under: the column's path, so the state of a column
 * survives a reload that builds new column objects for the same field.
 */
final class ObjectValue {

    final DocumentRef path;

    ObjectValue(DocField column) {
        this(column.getPath());
    }

    ObjectValue(DocumentRef path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ObjectValue && Objects.equals(path, ((ObjectValue) other).path);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(path);
    }
}
