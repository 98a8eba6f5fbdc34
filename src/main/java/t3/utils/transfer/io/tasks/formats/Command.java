package t3.utils.transfer.io.tasks.formats;

import java.io.IOException;
import java.io.Writer;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.bson.types.Binary;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import app.veltavio.BoundStatement;
import app.veltavio.builder.StatementBuilder;
import t3.utils.export.formatoptions.SqlOptions;
import t3.veltavio.tosql.ResourceType;
import t3.veltavio.tosql.SqlType;

/**
 * Writes documents as a SQL script: one INSERT statement a document into the options' table,
 * one column per top-level field. Each statement is built with its values as bound parameters and
 * written out with the literals of the options' flavour, so quoting and escaping follow the same
 * rules as the statements a migration runs. ObjectIds become their hex string, embedded documents
 * and arrays their relaxed Extended JSON. The script opens with a comment naming the source.
 */
public class Command extends ArrayValue {

    private static final JsonWriterSettings JSON = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();

    private final String label;
    private final SqlOptions options;
    private final StatementBuilder builder;

    public Command(String label, SqlOptions options) {
        this.label = label;
        this.options = options;
        this.builder = options.sqlFormat.createStatementBuilder();
    }

    @Override
    public void begin(Writer out) throws IOException {
        out.write("-- " + label.replace('\n', ' ') + "\n");
    }

    @Override
    public void write(Writer out, Document document, long index) throws IOException {
        List<String> columns = new ArrayList<>();
        List<String> marks = new ArrayList<>();
        List<ResourceType> values = new ArrayList<>();
        for (Map.Entry<String, Object> field : document.entrySet()) {
            columns.add(builder.quoteIdentifier(field.getKey()));
            marks.add("?");
            values.add(toParameter(field.getValue()));
        }
        // only the VALUES part goes through the renderer, so a quote or question mark inside a
        // field name cannot be taken for a literal or a placeholder
        String valuesPart = new BoundStatement("(" + String.join(", ", marks) + ")", values, options.sqlFormat).toSqlString();
        out.write("INSERT INTO " + builder.quoteIdentifier(options.tableName)
                + " (" + String.join(", ", columns) + ") VALUES " + valuesPart + ";\n");
    }

    @Override
    public void end(Writer out) throws IOException {
        out.flush();
    }

    private static ResourceType toParameter(Object value) {
        if (value == null) {
            return new ResourceType(SqlType.TEXT, null);
        }
        if (value instanceof Boolean) {
            return new ResourceType(SqlType.BOOL, value);
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return new ResourceType(SqlType.INT32, value);
        }
        if (value instanceof Long) {
            return new ResourceType(SqlType.INT64, value);
        }
        if (value instanceof Double || value instanceof Float) {
            return new ResourceType(SqlType.DOUBLE, value);
        }
        if (value instanceof Decimal128) {
            return new ResourceType(SqlType.DECIMAL, ((Decimal128) value).bigDecimalValue());
        }
        if (value instanceof BigDecimal) {
            return new ResourceType(SqlType.DECIMAL, value);
        }
        if (value instanceof Date) {
            return new ResourceType(SqlType.TIMESTAMP, value);
        }
        if (value instanceof Binary) {
            return new ResourceType(SqlType.BYTES, ((Binary) value).getData());
        }
        if (value instanceof ObjectId) {
            return new ResourceType(SqlType.TEXT, ((ObjectId) value).toHexString());
        }
        if (value instanceof Document) {
            return new ResourceType(SqlType.JSON, ((Document) value).toJson(JSON));
        }
        if (value instanceof List) {
            String json = new Document("v", value).toJson(JSON);
            return new ResourceType(SqlType.JSON, json.replaceFirst("^\\{\\s*\"v\"\\s*:\\s*", "").replaceFirst("\\s*}$", ""));
        }
        return new ResourceType(SqlType.TEXT, String.valueOf(value));
    }
}
