package app.export.dialog;

import java.util.List;

/**
 * What the export differences dialog was closed with: the target (clipboard, or the file path),
 * the fields exported in their order, the CSV format (delimiter, quote character, record
 * separator) and the output options.
 */
public class ExportOptions {

    private final boolean clipboard;
    private final String filePath;
    private final List<String> fields;
    private final char delimiter;
    private final char quoteChar;
    private final String recordSeparator;
    private final boolean escapeControlCharacters;
    private final boolean nullsEmpty;

    public ExportOptions(boolean clipboard, String filePath, List<String> fields, char delimiter, char quoteChar,
            String recordSeparator, boolean escapeControlCharacters, boolean nullsEmpty) {
        this.clipboard = clipboard;
        this.filePath = filePath;
        this.fields = fields;
        this.delimiter = delimiter;
        this.quoteChar = quoteChar;
        this.recordSeparator = recordSeparator;
        this.escapeControlCharacters = escapeControlCharacters;
        this.nullsEmpty = nullsEmpty;
    }

    public boolean isClipboard() {
        return clipboard;
    }

    /** The file written when the target is not the clipboard. */
    public String getFilePath() {
        return filePath;
    }

    public List<String> getFields() {
        return fields;
    }

    public char getDelimiter() {
        return delimiter;
    }

    public char getQuoteChar() {
        return quoteChar;
    }

    public String getRecordSeparator() {
        return recordSeparator;
    }

    public boolean isEscapeControlCharacters() {
        return escapeControlCharacters;
    }

    /** Whether a null value gives an empty cell rather than the text null. */
    public boolean isNullsEmpty() {
        return nullsEmpty;
    }
}
