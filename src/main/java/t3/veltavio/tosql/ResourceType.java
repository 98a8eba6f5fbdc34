package t3.veltavio.tosql;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

/**
 * One value of a statement bound as a parameter, with the SQL type it is bound as (the type of
 * the column it is compared to or written into).
 */
public class ResourceType {

    private final SqlType type;
    private final Object value;

    public ResourceType(SqlType type, Object value) {
        this.type = type;
        this.value = value;
    }

    public SqlType getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Binds the value to the parameter at index (1-based); null binds SQL NULL of the type (type
     * may be null for a NULL of no particular type).
     */
    public void bind(PreparedStatement statement, int index) throws SQLException {
        if (value == null) {
            // Without a type the server infers it from the column (an untyped NULL).
            statement.setNull(index, type == null ? Types.NULL : type.getJdbcType());
            return;
        }
        switch (type) {
            case BOOL:
                statement.setBoolean(index, value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(value.toString()));
                break;
            case INT32:
                statement.setInt(index, value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString()));
                break;
            case INT64:
                statement.setLong(index, value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString()));
                break;
            case DOUBLE:
                statement.setDouble(index, value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString()));
                break;
            case DECIMAL:
                statement.setBigDecimal(index, value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString()));
                break;
            case TIMESTAMP:
                statement.setTimestamp(index, value instanceof Date ? new Timestamp(((Date) value).getTime()) : Timestamp.valueOf(value.toString()));
                break;
            case BYTES:
                statement.setBytes(index, (byte[]) value);
                break;
            case JSON:
                // PostgreSQL json/jsonb columns take text only as an untyped value; others take text.
                if ("PostgreSQL".equals(statement.getConnection().getMetaData().getDatabaseProductName())) {
                    statement.setObject(index, value.toString(), Types.OTHER);
                } else {
                    statement.setString(index, value.toString());
                }
                break;
            default:
                statement.setString(index, value.toString());
                break;
        }
    }
}
