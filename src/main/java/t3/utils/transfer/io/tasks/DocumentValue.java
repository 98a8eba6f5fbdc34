package t3.utils.transfer.io.tasks;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;
import org.dhatim.fastexcel.Workbook;
import org.dhatim.fastexcel.Worksheet;
import org.pmw.tinylog.Logger;

import app.utils.document.DocumentField;
import app.utils.uuid.DocumentConverter;
import t3.utils.export.formatoptions.ExcelOptions;
import t3.utils.transfer.pipeline.sink.ImportContext;
import t3.utils.transfer.pipeline.sink.ImportSinkSource;

/**
 * The end of an Excel export's pipeline: writes the documents into one worksheet of an .xlsx
 * workbook (fastexcel), named after the collection. The first row names the columns, the fields
 * of the first document, embedded documents unfolded into dotted paths; each document is one
 * row. Numbers, booleans and dates keep their type; ObjectIds give their hex string, arrays and
 * other structured values their relaxed Extended JSON.
 */
public class DocumentValue implements ImportSinkSource {

    /** Excel's limit on the length of a worksheet name. */
    private static final int MAX_SHEET_NAME = 31;
    private static final JsonWriterSettings JSON = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();

    private final Path path;
    private final ExcelOptions options;
    private OutputStream out;
    private Workbook workbook;
    private Worksheet sheet;
    private List<String> columns;
    private int row;

    public DocumentValue(Path path, ExcelOptions options) {
        this.path = path;
        this.options = options;
    }

    @Override
    public void start() {
        try {
            if (path.getParent() != null) {
                Files.createDirectories(path.getParent());
            }
            out = Files.newOutputStream(path);
            workbook = new Workbook(out, "Eldanex", "1.0");
            sheet = workbook.newWorksheet(sheetName());
        } catch (IOException e) {
            throw new UncheckedIOException("Could not write " + path + ": " + e.getMessage(), e);
        }
    }

    private String sheetName() {
        String name = options.getCollectionName() == null ? "Export" : options.getCollectionName();
        // characters Excel refuses in sheet names
        name = name.replaceAll("[\\\\/?*\\[\\]:]", "_");
        return name.length() > MAX_SHEET_NAME ? name.substring(0, MAX_SHEET_NAME) : name;
    }

    @Override
    public void accept(DocumentField document, ImportContext context) {
        Document doc = DocumentConverter.toDocument(document);
        if (columns == null) {
            columns = new ArrayList<>();
            collectPaths(doc, "", columns);
            for (int c = 0; c < columns.size(); c++) {
                sheet.value(0, c, columns.get(c));
            }
            row = 1;
        }
        for (int c = 0; c < columns.size(); c++) {
            setCell(row, c, valueAt(doc, columns.get(c)));
        }
        row++;
    }

    private void setCell(int r, int c, Object value) {
        if (value == null) {
            return;
        }
        if (value instanceof Decimal128) {
            sheet.value(r, c, ((Decimal128) value).bigDecimalValue());
        } else if (value instanceof Number) {
            sheet.value(r, c, (Number) value);
        } else if (value instanceof Boolean) {
            sheet.value(r, c, (Boolean) value);
        } else if (value instanceof Date) {
            sheet.value(r, c, (Date) value);
            sheet.style(r, c).format("yyyy-mm-dd hh:mm:ss").set();
        } else if (value instanceof ObjectId) {
            sheet.value(r, c, ((ObjectId) value).toHexString());
        } else if (value instanceof Document) {
            sheet.value(r, c, ((Document) value).toJson(JSON));
        } else if (value instanceof List) {
            String json = new Document("v", value).toJson(JSON);
            sheet.value(r, c, json.substring(json.indexOf(':') + 1, json.length() - 1).trim());
        } else {
            sheet.value(r, c, String.valueOf(value));
        }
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

    @Override
    public void finish(ImportContext context) {
        try {
            workbook.finish();
        } catch (IOException e) {
            throw new UncheckedIOException("Could not write " + path + ": " + e.getMessage(), e);
        }
    }

    @Override
    public void close() {
        if (out == null) {
            return;
        }
        try {
            out.close();
        } catch (IOException e) {
            Logger.warn(e, "Could not close {}", path);
        } finally {
            out = null;
        }
    }
}
