package t3.veltavio.columns;

import java.sql.Types;

/**
 * The kind of value a SQL column holds, as far as reading it into a document is concerned: the
 * JDBC getter a cell is read with and the field type it maps to by default.
 */
public enum ValueKind {
    BOOL, STRING, BYTES, TIMESTAMP, INT32, INT64, DECIMAL, DOUBLE, JSON;

    /** Calls the visitor's method for this kind and returns its result. */
    public <R> R visit(t3.veltavio.model.ColumnInfo<R> visitor) {
        switch (this) {
            case BOOL:
                return visitor.boolType();
            case BYTES:
                return visitor.bytesType();
            case TIMESTAMP:
                return visitor.timestampType();
            case INT32:
                return visitor.int32Type();
            case INT64:
                return visitor.int64Type();
            case DECIMAL:
                return visitor.fractionalType();
            case DOUBLE:
                return visitor.doubleType();
            case JSON:
                return visitor.jsonType();
            default:
                return visitor.textType();
        }
    }

    /**
     * The kind of a column of the given java.sql.Types code and database type name. JSON columns
     * (PostgreSQL json/jsonb, MySQL JSON) report OTHER, VARCHAR or LONGVARCHAR, so the name decides.
     */
    public static ValueKind of(int sqlType, String typeName) {
        if (typeName != null && typeName.toLowerCase().startsWith("json")) {
            return JSON;
        }
        switch (sqlType) {
            case Types.BIT:
            case Types.BOOLEAN:
                return BOOL;
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return INT32;
            case Types.BIGINT:
                return INT64;
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                return DOUBLE;
            case Types.DECIMAL:
            case Types.NUMERIC:
                return DECIMAL;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
            case Types.TIME_WITH_TIMEZONE:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return TIMESTAMP;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return BYTES;
            default:
                return STRING;
        }
    }
}
