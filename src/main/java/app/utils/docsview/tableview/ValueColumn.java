package app.utils.docsview.tableview;

import app.utils.docsview.DocumentRef;

/**
 * The column of a field's values. A column at the document key reads from the row's document and
 * stays in front; a column whose values sit in an array shows array values.
 */
final class ValueColumn extends Column {

    private final boolean recordLevel;
    private final boolean arrayColumn;

    ValueColumn(StageNode builder, TableDataSource dataSource, DocumentRef path, DocumentRef elementPath,
            boolean atDocumentRoot, boolean arrayColumn) {
        super(builder, dataSource, path, elementPath);
        this.recordLevel = atDocumentRoot;
        this.arrayColumn = arrayColumn;
        this.pinned = atDocumentRoot;
    }

    @Override
    public SortColumn getKind() {
        return arrayColumn ? SortColumn.ArrayValue : SortColumn.Data;
    }

    @Override
    public boolean isRecordLevel() {
        return recordLevel;
    }
}
