package app.veltavio.builder;

import app.veltavio.SqlFormat;

/**
 * Microsoft SQL Server: identifiers are quoted with brackets, which work whatever the
 * QUOTED_IDENTIFIER setting of the session.
 */
public class SqlServerStatementBuilder extends StatementBuilder {

    public SqlServerStatementBuilder(SqlFormat format) {
        super(format);
    }

    @Override
    public String quote(String identifier) {
        return "[" + identifier.replace("]", "]]") + "]";
    }
}
