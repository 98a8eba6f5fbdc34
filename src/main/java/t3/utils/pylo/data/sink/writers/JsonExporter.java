package t3.utils.pylo.data.sink.writers;

import java.io.IOException;
import java.io.Writer;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import t3.utils.export.formatoptions.ColumnNode;
import t3.utils.transfer.io.tasks.formats.ArrayValue;

/**
 * Writes documents as JSON in the notation the options name: mongo shell notation
 * (ObjectId("..."), ISODate("...")), plain JSON values, or canonical MongoDB Extended JSON; the
 * multi-line notations put one field per line. Documents are written one per line, or as one JSON
 * array, or separated by commas, as the options say.
 */
public class JsonExporter extends ArrayValue {

    private final ColumnNode options;
    private final JsonWriterSettings settings;

    public JsonExporter(ColumnNode options) {
        this.options = options;
        JsonMode mode;
        boolean indent;
        switch (options.jsonFormat) {
            case JSON_MONGO_SHELL_MULTILINE:
                mode = JsonMode.SHELL;
                indent = true;
                break;
            case JSON_SIMPLE:
                mode = JsonMode.RELAXED;
                indent = false;
                break;
            case JSON_SIMPLE_MULTILINE:
                mode = JsonMode.RELAXED;
                indent = true;
                break;
            case JSON_STRICT:
                mode = JsonMode.EXTENDED;
                indent = false;
                break;
            default:
                mode = JsonMode.SHELL;
                indent = false;
                break;
        }
        this.settings = JsonWriterSettings.builder().outputMode(mode).indent(indent).build();
    }

    @Override
    public void begin(Writer out) throws IOException {
        if (options.exportAsArray) {
            out.write("[\n");
        }
    }

    @Override
    public void write(Writer out, Document document, long index) throws IOException {
        if (index > 0) {
            // an array always needs its commas
            out.write(options.exportAsArray || options.commasBetweenDocuments ? ",\n" : "\n");
        }
        out.write(document.toJson(settings));
    }

    @Override
    public void end(Writer out) throws IOException {
        out.write(options.exportAsArray ? "\n]\n" : "\n");
    }
}
