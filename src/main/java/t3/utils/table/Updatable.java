package t3.utils.table;

/**
 * TableWidget calls update on its updaters after each scroll, once the new page is laid out.
 */
public interface Updatable {
    /**
     * Called when structural or state changes are made to the table.
     */
    void update();
}
