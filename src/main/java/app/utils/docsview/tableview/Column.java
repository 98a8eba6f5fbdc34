package app.utils.docsview.tableview;

import app.utils.docsview.DocumentRef;

/**
 * The columns {@link StageNode} builds. The rest of the table view works on them as
 * {@link DocField}s.
 */
public abstract class Column extends DocField {

    Column(StageNode builder, TableDataSource dataSource, DocumentRef path, DocumentRef elementPath) {
        super(builder, dataSource, path, elementPath);
    }
}
