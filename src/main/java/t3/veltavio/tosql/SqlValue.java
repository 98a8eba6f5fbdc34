package t3.veltavio.tosql;

/**
 * A value as it goes into a SQL column: in the Java type its column's SQL type is bound with
 * (null for SQL NULL).
 */
public class SqlValue {

    private final SqlType type;
    private final Object value;

    public SqlValue(SqlType type, Object value) {
        this.type = type;
        this.value = value;
    }

    public SqlType getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
