package app.utils.docsview.tableview;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * What one table view is built from: its data source, its rows (in display order, which sorting
 * changes) next to the rows as given, the columns built for them and the selection.
 */
public final class TableHost {

    private final TableDataSource tableState;
    private final Collection rowSet;
    private final List<TableRow> rows;
    private List<Column> columns = new ArrayList<>();
    private TableUtils utils;

    TableHost(TableDataSource tableState, Collection rowSet, TableUtils utils) {
        this.tableState = tableState;
        this.rowSet = rowSet;
        this.rows = new ArrayList<>((Collection<TableRow>) rowSet);
        this.utils = utils;
    }

    public TableDataSource getTableState() {
        return tableState;
    }

    /** The rows as the view was given them, before sorting. */
    public Collection getRowSet() {
        return rowSet;
    }

    public List<TableRow> getRows() {
        return rows;
    }

    void sortRows(Comparator<TableRow> comparator) {
        rows.sort(comparator);
    }

    public List<Column> getColumns() {
        return columns;
    }

    public void setColumns(List<Column> columns) {
        this.columns = new ArrayList<>(columns);
    }

    public TableUtils getUtils() {
        return utils;
    }

    public void setUtils(TableUtils utils) {
        this.utils = utils;
    }

    /** The selection as far as it fits the rows and columns this view has. */
    public TableUtils getHostState() {
        return utils.clamp(rows.size(), columns.size());
    }
}
