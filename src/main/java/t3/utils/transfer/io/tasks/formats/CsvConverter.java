package t3.utils.transfer.io.tasks.formats;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.bson.types.ObjectId;

import t3.utils.export.formatoptions.CsvOptions;

/**
 * Writes documents as CSV rows, one column per chosen field (a dotted path reaches into embedded
 * documents), with a header row of the field names if the options ask for it. With no fields
 * chosen the columns are the fields of the first document, embedded documents unfolded into
 * dotted paths. Missing fields and nulls give empty cells; ObjectIds their hex string, dates
 * ISO-8601 (UTC), arrays and anything else structured their relaxed Extended JSON.
 */
public class CsvConverter extends ArrayValue {

    private static final JsonWriterSettings JSON = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();

    private final CsvOptions options;
    private final CSVFormat format;
    private List<String> columns;

    public CsvConverter(CsvOptions options) {
        this.options = options;
        this.format = options.toCsvFormat();
        this.columns = options.fields.isEmpty() ? null : new ArrayList<>(options.fields);
    }

    @Override
    public void begin(Writer out) {
        // the header waits for the first document when the columns come from it
    }

    @Override
    public void write(Writer out, Document document, long index) throws IOException {
        if (columns == null) {
            columns = new ArrayList<>();
            collectPaths(document, "", columns);
        }
        if (index == 0 && options.includeHeader) {
            format.printRecord(out, columns.toArray());
        }
        List<String> row = new ArrayList<>(columns.size());
        for (String column : columns) {
            row.add(toCell(valueAt(document, column)));
        }
        format.printRecord(out, row.toArray());
    }

    @Override
    public void end(Writer out) throws IOException {
        out.flush();
    }

    private static void collectPaths(Document document, String prefix, List<String> paths) {
        for (Map.Entry<String, Object> e : document.entrySet()) {
            if (e.getValue() instanceof Document && !((Document) e.getValue()).isEmpty()) {
                collectPaths((Document) e.getValue(), prefix + e.getKey() + ".", paths);
            } else {
                paths.add(prefix + e.getKey());
            }
        }
    }

    private static Object valueAt(Document document, String path) {
        Object value = document;
        for (String part : path.split("\\.")) {
            if (!(value instanceof Document)) {
                return null;
            }
            value = ((Document) value).get(part);
        }
        return value;
    }

    private static String toCell(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof ObjectId) {
            return ((ObjectId) value).toHexString();
        }
        if (value instanceof Date) {
            return ((Date) value).toInstant().toString();
        }
        if (value instanceof Document) {
            return ((Document) value).toJson(JSON);
        }
        if (value instanceof List) {
            return new Document("v", value).toJson(JSON).replaceFirst("^\\{\\s*\"v\"\\s*:\\s*", "").replaceFirst("\\s*}$", "");
        }
        return String.valueOf(value);
    }
}
