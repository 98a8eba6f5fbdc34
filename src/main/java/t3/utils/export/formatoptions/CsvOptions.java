package t3.utils.export.formatoptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.csv.CSVFormat;

/**
 * The options of a CSV export: the Commons CSV format the choices started from (its name, or
 * "Custom"), delimiter, quote character, line endings, whether a header row is written, and the
 * fields written as columns (dotted paths for embedded fields). With no fields chosen, the columns
 * are the fields of the first document.
 */
public class CsvOptions {

    public String formatName = "DEFAULT";
    public char delimiter = CSVFormat.DEFAULT.getDelimiter();
    public Character quoteCharacter = CSVFormat.DEFAULT.getQuoteCharacter();
    public boolean unixLineEndings = false;
    public boolean includeHeader = true;
    public List<String> fields = new ArrayList<>();

    /** The Commons CSV format these options describe. */
    public CSVFormat toCsvFormat() {
        return CSVFormat.DEFAULT.builder()
                .setDelimiter(delimiter)
                .setQuote(quoteCharacter)
                .setRecordSeparator(unixLineEndings ? "\n" : "\r\n")
                .build();
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("formatName", formatName);
        map.put("delimiter", String.valueOf(delimiter));
        map.put("quoteCharacter", quoteCharacter == null ? null : String.valueOf(quoteCharacter));
        map.put("unixLineEndings", unixLineEndings);
        map.put("includeHeader", includeHeader);
        map.put("fields", new ArrayList<>(fields));
        return map;
    }

    /** Reads a map written by toMap; keys it lacks keep their defaults. */
    public static CsvOptions fromMap(Map map) {
        CsvOptions options = new CsvOptions();
        if (map == null) {
            return options;
        }
        if (map.get("formatName") != null) {
            options.formatName = (String) map.get("formatName");
        }
        String delimiter = (String) map.get("delimiter");
        if (delimiter != null && !delimiter.isEmpty()) {
            options.delimiter = delimiter.charAt(0);
        }
        if (map.containsKey("quoteCharacter")) {
            String quote = (String) map.get("quoteCharacter");
            options.quoteCharacter = quote == null || quote.isEmpty() ? null : quote.charAt(0);
        }
        if (map.get("unixLineEndings") != null) {
            options.unixLineEndings = (Boolean) map.get("unixLineEndings");
        }
        if (map.get("includeHeader") != null) {
            options.includeHeader = (Boolean) map.get("includeHeader");
        }
        if (map.get("fields") != null) {
            options.fields = new ArrayList<>((List<String>) map.get("fields"));
        }
        return options;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CsvOptions that = (CsvOptions) o;
        return delimiter == that.delimiter && unixLineEndings == that.unixLineEndings && includeHeader == that.includeHeader
                && Objects.equals(formatName, that.formatName) && Objects.equals(quoteCharacter, that.quoteCharacter)
                && Objects.equals(fields, that.fields);
    }

    @Override
    public int hashCode() {
        return Objects.hash(formatName, delimiter, quoteCharacter, unixLineEndings, includeHeader, fields);
    }
}
