package app.veltavio.builder;

import app.veltavio.SqlFormat;

/**
 * Writes the SQL text of one server's flavour. The base writes ANSI SQL (double-quoted
 * identifiers); MySQL/MariaDB quote with backticks; dialects that differ further have their own
 * subclass.
 */
public class StatementBuilder {

    private final SqlFormat format;

    public StatementBuilder(SqlFormat format) {
        this.format = format;
    }

    public SqlFormat getFormat() {
        return format;
    }

    /** The identifier quoted for this flavour, quote characters inside it doubled. */
    public String quote(String identifier) {
        if (format.isMySQL()) {
            return "`" + identifier.replace("`", "``") + "`";
        }
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}
