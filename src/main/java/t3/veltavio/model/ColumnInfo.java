package t3.veltavio.model;

/**
 * A visitor over the kinds of a SQL column's values: one method per kind, each giving what the
 * visitor makes of columns of that kind (see ValueKind.visit).
 */
public interface ColumnInfo<R> {

    R textType();

    R boolType();

    R bytesType();

    R timestampType();

    R doubleType();

    R int32Type();

    R jsonType();

    R int64Type();

    /** Exact fractional numbers (DECIMAL, NUMERIC). */
    R fractionalType();
}
