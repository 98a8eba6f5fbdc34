package app.utils.docsview.tableview;

/**
 * The kind of a table view column: a field's values (Data), the values of array elements
 * (ArrayValue), the row marker, or the element index of an array table. Sorting by a column
 * records its kind, so a sort survives a reload that builds new column objects.
 */
public enum SortColumn {
    Data,
    ArrayValue,
    RowNumber,
    Index;

    /** Data and ArrayValue columns show field values; the others are markers. */
    public boolean isDataColumn() {
        return this == Data || this == ArrayValue;
    }

    public boolean isArrayValueColumn() {
        return this == ArrayValue;
    }
}
