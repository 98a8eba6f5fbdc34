package app.veltavio.builder;

import app.veltavio.SqlFormat;

/**
 * PostgreSQL: identifiers are folded to lower case unless quoted, so names are always quoted to
 * keep their case (the base's ANSI quoting).
 */
public class PostgreSqlStatementBuilder extends StatementBuilder {

    public PostgreSqlStatementBuilder(SqlFormat format) {
        super(format);
    }
}
