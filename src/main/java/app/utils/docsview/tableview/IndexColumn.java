package app.utils.docsview.tableview;

import java.util.Optional;

import app.utils.docsview.DocumentRef;
import app.utils.document.DocumentField2;

/**
 * The column of a table of array elements that shows each element's index in its array.
 */
final class IndexColumn extends Column {

    IndexColumn(StageNode builder, TableDataSource dataSource, DocumentRef path, DocumentRef elementPath) {
        super(builder, dataSource, path, elementPath);
    }

    @Override
    public SortColumn getKind() {
        return SortColumn.Index;
    }

    @Override
    public String getName() {
        return elementPath.getName();
    }

    @Override
    public Optional<DocumentField2> getField(TableRow row) {
        return Optional.empty();
    }

    @Override
    public String getDisplayText(TableRow row) {
        return row instanceof CopyFormat ? String.valueOf(((CopyFormat) row).getIndex()) : "";
    }
}
