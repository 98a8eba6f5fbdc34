package t3.utils.editor.diagnostics;

/**
 * A problem the parser found in a script: where it is (zero-based line and column, and how many
 * characters it spans) and what is wrong.
 */
public final class ParseIssue {

    private final int line;
    private final int column;
    private final int length;
    private final String message;

    public ParseIssue(int line, int column, int length, String message) {
        this.line = line;
        this.column = column;
        this.length = length;
        this.message = message;
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }

    public int getLength() {
        return length;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return (line + 1) + ":" + (column + 1) + " " + message;
    }
}
