package app.utils.docsview.tableview;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import t3.utils.table.TableSelection;
import t3.utils.table.TableWidget;

/**
 * The selection of a table view kept across rebuilds: the positions of the selected rows and the
 * position of the column with the cursor (-1 for none). Positions rather than objects are kept,
 * because a reload builds new rows and columns.
 */
public final class TableUtils {

    private final List<Integer> rows;
    private final int cursor;

    public TableUtils(List<Integer> rows, int cursor) {
        this.rows = new ArrayList<>(rows);
        this.cursor = cursor;
    }

    /** The selection the table widget shows now. */
    public static TableUtils of(TableWidget table, TableSelection selection) {
        List<Integer> rows = new ArrayList<>();
        for (Object row : selection.toList()) {
            int index = table.indexOfValue(row);
            if (index >= 0) {
                rows.add(index);
            }
        }
        return new TableUtils(rows, selection.getFocusItem().map(table::indexOf).orElse(-1));
    }

    /** The widget selection for these positions among the given rows; positions past the end are dropped. */
    public TableSelection toSelection(TableWidget table, Collection<?> allRows) {
        List<?> list = new ArrayList<>(allRows);
        List<Object> selected = new ArrayList<>();
        for (Integer index : rows) {
            if (index >= 0 && index < list.size()) {
                selected.add(list.get(index));
            }
        }
        return new TableSelection(selected, table.getItemAt(cursor).orElse(null));
    }

    public int getCursor() {
        return cursor;
    }

    public List<Integer> getRows() {
        return new ArrayList<>(rows);
    }

    public TableUtils withCursor(int newCursor) {
        return new TableUtils(rows, newCursor);
    }

    public TableUtils getUtilsCopy() {
        return new TableUtils(rows, cursor);
    }

    /** This cursor with the other's selected rows: a view derived from another keeps its rows selected. */
    public TableUtils merge(TableUtils other) {
        return new TableUtils(other.rows, cursor);
    }

    /** Positions limited to the given row and column counts. */
    TableUtils clamp(int rowCount, int columnCount) {
        List<Integer> kept = new ArrayList<>();
        for (Integer index : rows) {
            if (index < rowCount) {
                kept.add(index);
            }
        }
        return new TableUtils(kept, Math.min(cursor, columnCount - 1));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TableUtils && ((TableUtils) other).rows.equals(rows)
                && ((TableUtils) other).cursor == cursor;
    }

    @Override
    public int hashCode() {
        return Objects.hash(rows, cursor);
    }
}
