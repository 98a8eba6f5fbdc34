package app.utils.docsview;

import java.util.ArrayList;
import java.util.List;

import app.utils.docsview.tableview.DocField;
import app.utils.docsview.tableview.SortOrder;
import app.utils.docsview.tableview.TableDataSource;

/**
 * Sorts a table view by the column that has the cursor: a data column by its name, a marker
 * column (row number, index) by its kind. Without a cursor column the view is returned as it is.
 */
public final class SortActions {

    private SortActions() {
    }

    public static TableDataSource ascending(TableDataSource dataSource) {
        return sortByCursor(dataSource, SortOrder.Ascending);
    }

    public static TableDataSource descending(TableDataSource dataSource) {
        return sortByCursor(dataSource, SortOrder.Descending);
    }

    private static TableDataSource sortByCursor(TableDataSource dataSource, SortOrder order) {
        List columns = new ArrayList<>(dataSource.getColumns());
        int cursor = dataSource.getTreeState().getCursor();
        if (cursor < 0 || cursor >= columns.size()) {
            return dataSource;
        }
        DocField column = (DocField) columns.get(cursor);
        return column.getKind().isDataColumn() ? dataSource.sortByName(column.getName(), order)
                : dataSource.sortBy(column.getKind(), order);
    }
}
