package t3.utils.pylo.documents;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.document.InvalidFieldNameException;
import app.utils.uuid.DocumentConverter;
import dbtool.utils.export.DataSource;
import t3.utils.export.csv.ResourceType;
import t3.utils.export.formatoptions.CsvOptions;

/**
 * The documents of a CSV file (or the clipboard), as the source of an import. The first record
 * names the fields; a dotted name ("address.city") puts the value into an embedded document.
 * Values that read as whole numbers become Int32 (Int64 when they don't fit), as decimals Double,
 * "true"/"false" Boolean; everything else stays a string, and empty cells are left out. The
 * records are read on a thread of their own (see {@link CsvDocumentCursor}).
 */
public class FileImporter implements DocumentSource {

    private final DataSource source;
    final CsvReader csvReader;
    /** Documents still to be read; negative for no limit. */
    long remaining;
    Thread thread;

    /**
     * @param limit the most documents read, -1 for all
     * @throws IOException when the source cannot be opened
     */
    public FileImporter(DataSource source, CsvOptions options, int limit) throws IOException {
        this.source = source;
        this.remaining = limit;
        this.csvReader = new CsvReader(source.openReader(), options);
    }

    @Override
    public DocumentCursor openCursor() {
        return new CsvDocumentCursor(this);
    }

    @Override
    public long size() {
        return source.length();
    }

    @Override
    public void close() throws IOException {
        if (thread != null) {
            thread.interrupt();
        }
        csvReader.close();
    }

    @Override
    public String getDisplayString() {
        return source.toString();
    }

    /** Reads the records of the CSV text and makes documents of them. */
    static final class CsvReader {

        private final Reader reader;
        private final CSVFormat format;
        private CSVParser parser;
        private List<String> header;
        private volatile long position;

        CsvReader(Reader reader, CsvOptions options) {
            this.reader = reader;
            this.format = CSVFormat.DEFAULT.builder()
                    .setDelimiter(options.delimiter)
                    .setQuote(options.quoteCharacter)
                    .setIgnoreEmptyLines(true)
                    .build();
        }

        /** Opens the parser and reads the header record. */
        void init() throws IOException {
            parser = format.parse(reader);
            Iterator<CSVRecord> records = parser.iterator();
            if (!records.hasNext()) {
                throw new IOException("The CSV source is empty: it has no header line");
            }
            header = records.next().toList();
            checkFieldNames(header);
        }

        /**
         * Refuses a header whose names MongoDB cannot take: a part starting with '$', an empty part
         * of a dotted name ("a..b"), or a name given twice or also the parent of another ("a" and
         * "a.b"), as their values would overwrite each other.
         */
        private static void checkFieldNames(List<String> names) {
            List<String> dollars = new ArrayList<>();
            List<String> dots = new ArrayList<>();
            List<String> collisions = new ArrayList<>();
            Set<String> seen = new HashSet<>();
            for (String name : names) {
                List<String> parts = Arrays.asList(name.split("\\.", -1));
                if (parts.stream().anyMatch(part -> part.startsWith("$"))) {
                    dollars.add(name);
                }
                if (parts.size() > 1 && parts.contains("")) {
                    dots.add(name);
                }
                if (!seen.add(name)) {
                    collisions.add(name);
                }
            }
            for (String name : names) {
                for (int dot = name.indexOf('.'); dot > 0; dot = name.indexOf('.', dot + 1)) {
                    if (seen.contains(name.substring(0, dot))) {
                        collisions.add(name.substring(0, dot));
                    }
                }
            }
            if (!dollars.isEmpty() || !dots.isEmpty() || !collisions.isEmpty()) {
                throw new InvalidFieldNameException(dollars, dots, List.of(), collisions);
            }
        }

        /** Reads every record after the header, handing each one's document to the callback. */
        void processAllRecords(ResourceType callback) throws InterruptedException {
            for (CSVRecord record : parser) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException("CSV import stopped");
                }
                Document document = new Document();
                for (int i = 0; i < header.size() && i < record.size(); i++) {
                    String cell = record.get(i);
                    if (!cell.isEmpty()) {
                        put(document, header.get(i), typed(cell));
                    }
                }
                position = record.getRecordNumber();
                callback.accept(DocumentConverter.toRootField(document));
            }
        }

        /** Records read so far, the header included. */
        long getPosition() {
            return position;
        }

        void close() throws IOException {
            if (parser != null) {
                parser.close();
            } else {
                reader.close();
            }
        }

        private static void put(Document document, String path, Object value) {
            String[] parts = path.split("\\.");
            Document target = document;
            for (int i = 0; i < parts.length - 1; i++) {
                Object child = target.get(parts[i]);
                if (!(child instanceof Document)) {
                    child = new Document();
                    target.put(parts[i], child);
                }
                target = (Document) child;
            }
            target.put(parts[parts.length - 1], value);
        }

        private static Object typed(String cell) {
            if (cell.equals("true") || cell.equals("false")) {
                return Boolean.valueOf(cell);
            }
            if (cell.matches("-?(0|[1-9][0-9]*)")) {
                try {
                    long value = Long.parseLong(cell);
                    return value == (int) value ? (Object) (int) value : (Object) value;
                } catch (NumberFormatException e) {
                    Logger.debug("{} does not fit a long; kept as text", cell);
                    return cell;
                }
            }
            if (cell.matches("-?(0|[1-9][0-9]*)\\.[0-9]+([eE][-+]?[0-9]+)?")) {
                return Double.valueOf(cell);
            }
            return cell;
        }
    }
}
