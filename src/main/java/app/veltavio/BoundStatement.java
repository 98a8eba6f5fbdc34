package app.veltavio;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import t3.veltavio.tosql.ResourceType;

/**
 * A statement with "?" placeholders and the values bound to them in order. A session runs it as
 * a prepared statement; toSqlString writes the values in as literals of the flavour, for SQL
 * script files and previews that have no session to bind them.
 */
public class BoundStatement implements SqlRenderable {

    private final String sql;
    private final List<ResourceType> parameters;
    private final SqlFormat format;

    public BoundStatement(String sql, List<ResourceType> parameters, SqlFormat format) {
        this.sql = sql;
        this.parameters = new ArrayList<>(parameters);
        this.format = format;
    }

    /** The text with its placeholders. */
    public String getSql() {
        return sql;
    }

    public List<ResourceType> getParameters() {
        return parameters;
    }

    @Override
    public String toSqlString() {
        StringBuilder out = new StringBuilder();
        int next = 0;
        boolean quoted = false;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            }
            if (c == '?' && !quoted && next < parameters.size()) {
                out.append(literal(parameters.get(next++)));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private String literal(ResourceType parameter) {
        Object value = parameter.getValue();
        if (value == null) {
            return "NULL";
        }
        switch (parameter.getType()) {
            case BOOL: {
                boolean b = value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(value.toString());
                if (format.isMSSQL() || format.isSybase() || format.isOracle()) {
                    return b ? "1" : "0";
                }
                return b ? "TRUE" : "FALSE";
            }
            case INT32:
            case INT64:
            case DOUBLE:
                return value instanceof Number ? value.toString() : quoteText(value.toString());
            case DECIMAL:
                return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
            case TIMESTAMP:
                if (value instanceof Date) {
                    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    f.setTimeZone(TimeZone.getTimeZone("UTC"));
                    return quoteText(f.format((Date) value));
                }
                return quoteText(value.toString());
            case BYTES:
                return hexLiteral((byte[]) value);
            default:
                return quoteText(value.toString());
        }
    }

    private String hexLiteral(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b));
        }
        if (format.isPostgres()) {
            return "'\\x" + hex + "'";
        }
        if (format.isMSSQL() || format.isSybase()) {
            return "0x" + hex;
        }
        return "X'" + hex + "'";
    }

    private static String quoteText(String text) {
        return "'" + text.replace("'", "''") + "'";
    }
}
