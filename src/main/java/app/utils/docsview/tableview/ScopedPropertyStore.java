package app.utils.docsview.tableview;

import java.util.Comparator;
import java.util.Objects;
import java.util.Optional;

import app.utils.document.DocumentField2;

/**
 * Puts a table's rows in the order its config asks for: by the values of the named column (or of
 * the marker column the sort names when no name is given), ascending or descending. Natural order
 * leaves the rows as the server returned them. Rows without a value in the column come last.
 */
final class ScopedPropertyStore {

    private ScopedPropertyStore() {
    }

    static void apply(TableHost host, String columnName) {
        TableViewConfig config = host.getTableState().getNode();
        SortOrder order = config.getSortOrder();
        if (order == null || order == SortOrder.Natural) {
            return;
        }
        Optional<Column> sortColumn = host.getColumns().stream()
                .filter(column -> columnName != null ? Objects.equals(column.getName(), columnName)
                        : column.getKind() == config.getSortColumn())
                .findFirst();
        if (!sortColumn.isPresent()) {
            return;
        }
        Column column = sortColumn.get();
        Comparator<TableRow> byValue;
        if (column.getKind().isDataColumn()) {
            byValue = (left, right) -> compareValues(column.getField(left).orElse(null),
                    column.getField(right).orElse(null), order == SortOrder.Descending);
            host.sortRows(byValue);
        } else if (order == SortOrder.Descending) {
            // Marker columns follow the row order, so descending is that order reversed.
            java.util.Collections.reverse(host.getRows());
        }
    }

    /**
     * Missing values go last in both directions. Values of the same comparable class compare
     * naturally; otherwise by BSON type, then by text.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    static int compareValues(DocumentField2 left, DocumentField2 right, boolean descending) {
        if (left == null || right == null) {
            return left == right ? 0 : left == null ? 1 : -1;
        }
        Object a = left.getValue();
        Object b = right.getValue();
        int result;
        if (a instanceof Comparable && b != null && a.getClass() == b.getClass()) {
            result = ((Comparable) a).compareTo(b);
        } else if (a instanceof Number && b instanceof Number) {
            result = Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        } else if (left.getType() != right.getType()) {
            result = Integer.compare(left.getType().getMongoTypeId(), right.getType().getMongoTypeId());
        } else {
            result = String.valueOf(a).compareTo(String.valueOf(b));
        }
        return descending ? -result : result;
    }
}
