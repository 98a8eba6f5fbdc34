package t3.veltavio.tosql;

/**
 * The value one column gets in an INSERT: the column's label (for previews and messages) and
 * the value bound as a parameter; a null value writes SQL NULL.
 */
public class ColumnValue {

    private final String label;
    private final ResourceType value;

    public ColumnValue(String label, ResourceType value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    /** The typed value; null for SQL NULL. */
    public ResourceType getValue() {
        return value;
    }
}
