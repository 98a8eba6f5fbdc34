package app.veltavio.cell;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import t3.veltavio.access.Database;
import t3.veltavio.columns.ValueKind;

/**
 * One cell of a SQL row: the value as the JDBC driver returned it and the kind it is read as.
 * The getters give the value in the Java type of that kind; a SQL NULL gives null everywhere.
 */
public class ColumnNode {

    private final ValueKind kind;
    private final Object value;

    public ColumnNode(ValueKind kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    /** Reads column index (1-based) of the current row of rs with the getter of kind. */
    public static ColumnNode read(ResultSet rs, int index, ValueKind kind) throws SQLException {
        Object value;
        switch (kind) {
            case BOOL:
                value = rs.getBoolean(index);
                break;
            case INT32:
                value = rs.getInt(index);
                break;
            case INT64:
                value = rs.getLong(index);
                break;
            case DOUBLE:
                value = rs.getDouble(index);
                break;
            case DECIMAL:
                value = rs.getBigDecimal(index);
                break;
            case BYTES:
                value = rs.getBytes(index);
                break;
            case TIMESTAMP:
                value = rs.getTimestamp(index);
                break;
            default:
                value = rs.getString(index);
                break;
        }
        // The primitive getters return 0/false for NULL; wasNull tells them apart.
        return new ColumnNode(kind, rs.wasNull() ? null : value);
    }

    public ValueKind getKind() {
        return kind;
    }

    /** The value as the driver returned it, or null. */
    public Object getValue() {
        return value;
    }

    /** Hands the cell to the visitor method of its kind; a NULL cell stays null. */
    public Object visit(ColumnInfo visitor) {
        if (value == null) {
            return null;
        }
        switch (kind) {
            case BOOL:
                return visitor.readBoolean();
            case INT32:
                return visitor.readInteger();
            case INT64:
                return visitor.readLong();
            case DOUBLE:
                return visitor.readDouble();
            case DECIMAL:
                return visitor.readDecimal();
            case BYTES:
                return visitor.readBytes();
            case TIMESTAMP:
                return visitor.readDate();
            case JSON:
                return visitor.readJson();
            default:
                return visitor.readString();
        }
    }

    public String getString() {
        return value == null ? null : value.toString();
    }

    public Boolean getBoolean() {
        return (Boolean) value;
    }

    public byte[] getBytes() {
        return (byte[]) value;
    }

    /** The instant of a date/time cell as the database reads it (time zone rules differ). */
    public Date getDate(Database database) {
        return (Date) database.readInstant(this).map(instant -> Date.from((java.time.Instant) instant)).orElse(null);
    }

    public Double getDouble() {
        return value == null ? null : ((Number) value).doubleValue();
    }

    public Integer getInteger() {
        return value == null ? null : ((Number) value).intValue();
    }

    public Long getLong() {
        return value == null ? null : ((Number) value).longValue();
    }

    /** The cell's text parsed as JSON. */
    public JsonElement getJson() {
        return value == null ? null : JsonParser.parseString(value.toString());
    }

    public BigDecimal getDecimal() {
        return (BigDecimal) value;
    }
}
