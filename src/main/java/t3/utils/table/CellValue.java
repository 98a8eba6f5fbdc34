package t3.utils.table;

/**
 * Utility class for semantically linking a value with the item that retrieved it.
 */
public class CellValue {

    private final Object value;
    private final TableColumn2 item;

    /**
     * Neither argument is checked; both may be null.
     */
    public CellValue(final Object value, final TableColumn2 item) {
        this.value = value;
        this.item = item;
    }

    public Object getValue() {
        return value;
    }

    public TableColumn2 getItem() {
        return item;
    }

}
