package t3.utils.export.formatoptions;

/**
 * The line endings a CSV export can end its records with.
 */
public enum RecordSeparatorOption {
    WINDOWS_LF("\r\n", "Windows (CRLF)"),
    UNIX_LF("\n", "Unix (LF)");

    private final String separator;
    private final String description;

    RecordSeparatorOption(String separator, String description) {
        this.separator = separator;
        this.description = description;
    }

    public String getSeparator() {
        return separator;
    }

    public String getDescription() {
        return description;
    }
}
