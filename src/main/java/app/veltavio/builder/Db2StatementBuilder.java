package app.veltavio.builder;

import app.veltavio.SqlFormat;

/**
 * IBM Db2: unquoted identifiers are folded to upper case, so names are always quoted to keep their
 * case (the base's ANSI quoting).
 */
public class Db2StatementBuilder extends StatementBuilder {

    public Db2StatementBuilder(SqlFormat format) {
        super(format);
    }
}
