package t3.utils.table;

/**
 * The sort rule of a table: which columns sort when their header is clicked, and how two rows
 * compare by a column (negative, zero or positive, as Comparator).
 */
public interface ExportSink {

    boolean isSortable(Integer columnIndex);

    int compare(Integer columnIndex, Object row1, Object row2);
}
