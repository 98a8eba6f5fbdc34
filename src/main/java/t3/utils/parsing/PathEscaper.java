package t3.utils.parsing;

/**
 * Writes a dotted field path so it can be pasted into a shell query: a path made only of name
 * characters and dots stays as it is, any other path is quoted with its quotes and backslashes
 * escaped.
 */
public final class PathEscaper {

    public static final PathEscaper ESCAPER = new PathEscaper();

    private PathEscaper() {
    }

    public String escape(String path) {
        if (path == null)
            return "";
        if (path.matches("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z0-9_$]+)*"))
            return path;
        return "\"" + path.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
