package app.utils.docsview.tableview;

import app.utils.document.FieldType;

/**
 * A field the documents are sorted by, as the query names it: the table shows a column for it
 * even when no loaded document has the field.
 */
public final class SortField {

    private final String name;
    private final FieldType type;

    public SortField(String name, FieldType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public FieldType getType() {
        return type;
    }
}
