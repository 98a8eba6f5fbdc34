package t3.veltavio.columns;

/**
 * A column of a SQL table or result: its name, the database's type name and the kind of value
 * it is read as.
 */
public class ColumnType {

    private final String name;
    private final String typeName;
    private final ValueKind valueKind;

    public ColumnType(String name, String typeName, ValueKind valueKind) {
        this.name = name;
        this.typeName = typeName;
        this.valueKind = valueKind;
    }

    public String getName() {
        return name;
    }

    /** The type as the database names it ("varchar", "int4", "jsonb"...). */
    public String getTypeName() {
        return typeName;
    }

    public ValueKind getValueKind() {
        return valueKind;
    }
}
