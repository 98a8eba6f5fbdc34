package app.utils.docsview.tableview;

import java.util.Optional;

import com.google.common.collect.Iterables;

import app.utils.docsview.DocumentRef;
import app.utils.document.DocumentField2;

/**
 * The first column of a table: the row's number, or in a table of array elements the element
 * itself.
 */
final class RowNumberColumn extends Column {

    RowNumberColumn(StageNode builder, TableDataSource dataSource, DocumentRef path, DocumentRef elementPath) {
        super(builder, dataSource, path, elementPath);
    }

    @Override
    public SortColumn getKind() {
        return SortColumn.RowNumber;
    }

    @Override
    public String getName() {
        return dataSource.isArrayChild() ? dataSource.getDisplayName() : "#";
    }

    @Override
    public Optional<DocumentField2> getField(TableRow row) {
        if (row == null || !dataSource.isArrayChild()) {
            return Optional.empty();
        }
        return Optional.ofNullable(row.getField());
    }

    /** 1 for the first row of the view. */
    @Override
    public String getDisplayText(TableRow row) {
        int index = Iterables.indexOf(dataSource.getNodes(), candidate -> candidate == row);
        return index < 0 ? "" : String.valueOf(index + 1);
    }
}
