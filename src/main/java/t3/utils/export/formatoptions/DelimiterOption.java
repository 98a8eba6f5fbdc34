package t3.utils.export.formatoptions;

/**
 * The field delimiters a CSV export offers by name; the description is the text of the choice.
 */
public enum DelimiterOption {
    COMMA(',', "Comma (,)"),
    SEMICOLON(';', "Semicolon (;)"),
    TAB('\t', "Tab (\\t)"),
    SPACE(' ', "Space ( )"),
    DOT('.', "Dot (.)"),
    AMPERSAND('&', "Ampersand (&)"),
    DASH('-', "Dash (-)"),
    SLASH('/', "Slash (/)");

    private final char delimiter;
    private final String description;

    DelimiterOption(char delimiter, String description) {
        this.delimiter = delimiter;
        this.description = description;
    }

    public char getDelimiter() {
        return delimiter;
    }

    public String getDescription() {
        return description;
    }
}
