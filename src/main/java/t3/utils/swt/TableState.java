package t3.utils.swt;

/**
 * The view state of a table that is kept while its rows are reloaded: the first visible row and
 * the order of the columns.
 */
public final class TableState {

    private final int topIndex;
    private final int[] columnOrder;

    public TableState(int topIndex, int[] columnOrder) {
        this.topIndex = topIndex;
        this.columnOrder = columnOrder == null ? new int[0] : columnOrder.clone();
    }

    public int getTopIndex() {
        return topIndex;
    }

    public int[] getColumnOrder() {
        return columnOrder.clone();
    }
}
