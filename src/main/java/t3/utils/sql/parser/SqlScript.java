package t3.utils.sql.parser;

import java.util.ArrayList;
import java.util.List;

import t3.utils.parse.SyntaxException;

/**
 * SQL text split into its statements at the semicolons that stand outside quotes and comments.
 * Statements are parsed only when asked for, so a fault in one does not stop running another.
 */
public final class SqlScript {

    private final String text;
    /** Start and end offsets of each non-blank statement, in text order. */
    private final List<int[]> spans = new ArrayList<>();

    private SqlScript(String text) {
        this.text = text;
    }

    /**
     * @throws SyntaxException for a quote or bracket left open, at the offset where it opened
     */
    public static SqlScript parse(String text) throws SyntaxException {
        SqlScript script = new SqlScript(text);
        int start = 0;
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\'' || c == '"' || c == '`' || c == '[') {
                char close = c == '[' ? ']' : c;
                int end = text.indexOf(close, i + 1);
                if (end < 0) {
                    throw new SyntaxException("Unclosed " + c, i);
                }
                i = end + 1;
            } else if (c == '-' && text.startsWith("--", i)) {
                int end = text.indexOf('\n', i);
                i = end < 0 ? text.length() : end + 1;
            } else if (c == '/' && text.startsWith("/*", i)) {
                int end = text.indexOf("*/", i + 2);
                if (end < 0) {
                    throw new SyntaxException("Unclosed comment", i);
                }
                i = end + 2;
            } else if (c == ';') {
                script.addSpan(start, i);
                start = ++i;
            } else {
                i++;
            }
        }
        script.addSpan(start, text.length());
        return script;
    }

    private void addSpan(int start, int end) {
        if (!SqlTokens.isBlank(text, start, end)) {
            spans.add(new int[] {start, end});
        }
    }

    /** The number of statements. */
    public int size() {
        return spans.size();
    }

    /**
     * The statement that holds the offset, or, between statements, the one before it (the first
     * when the offset comes before all). With a single statement any offset gives it.
     *
     * @return null when the text holds no statement
     * @throws SyntaxException when that statement does not parse
     */
    public SqlStatement statementAt(int offset) throws SyntaxException {
        int[] found = null;
        for (int[] span : spans) {
            if (found == null || span[0] <= offset) {
                found = span;
            }
        }
        return found == null ? null : SqlStatement.parse(text, found[0], found[1]);
    }
}
