package app.utils.docsview.tableview;

import app.utils.document.DocumentField2;

/**
 * One row of a table view: the document (or embedded document, or array element) the row shows.
 */
public class TableRow {

    private final DocumentField2 field;

    /** The field must be a document-tree field; anything else fails with ClassCastException. */
    public TableRow(Object field) {
        this.field = (DocumentField2) field;
    }

    public DocumentField2 getField() {
        return field;
    }

    @Override
    public String toString() {
        return String.valueOf(field);
    }
}
