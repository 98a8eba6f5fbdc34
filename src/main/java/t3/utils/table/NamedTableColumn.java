package t3.utils.table;

/**
 * A column model under a name that identifies it among the table's columns (names need not be
 * unique).
 */
public class NamedTableColumn extends TableColumn {

    public NamedTableColumn(String name) {
        super(name);
    }
}
