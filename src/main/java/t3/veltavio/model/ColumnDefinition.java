package t3.veltavio.model;

import t3.veltavio.columns.ValueKind;

/**
 * A column of a table as the database's metadata describes it: its name, the database's type
 * name and the kind of values it holds.
 */
public class ColumnDefinition {

    private final String name;
    private final String typeName;
    private final ValueKind type;

    public ColumnDefinition(String name, String typeName, ValueKind type) {
        this.name = name;
        this.typeName = typeName;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getTypeName() {
        return typeName;
    }

    public ValueKind getType() {
        return type;
    }
}
