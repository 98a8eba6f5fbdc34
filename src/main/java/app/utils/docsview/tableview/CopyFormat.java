package app.utils.docsview.tableview;

import app.utils.document.DocumentNode;

/**
 * A row of a table of array elements: the element and its index in the array.
 */
final class CopyFormat extends TableRow {

    private final int index;

    CopyFormat(DocumentNode element, int index) {
        super(element);
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
