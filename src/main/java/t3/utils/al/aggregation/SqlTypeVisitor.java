/*
 * Maps each column type callback to the matching SqlType constant, which types the bound query
 * parameters; fractional columns are bound as DOUBLE, the same as double columns.
 */
package t3.utils.al.aggregation;

import t3.veltavio.model.ColumnInfo;
import t3.veltavio.tosql.SqlType;

class SqlTypeVisitor implements ColumnInfo {

    final KeyedQueryRunner owner;
    SqlTypeVisitor(KeyedQueryRunner owner)
    {
        this.owner = owner;
    }
    @Override
    public SqlType textType()
    {
        return SqlType.TEXT;
    }

    @Override
    public SqlType boolType()
    {
        return SqlType.BOOL;
    }

    @Override
    public SqlType bytesType()
    {
        return SqlType.BYTES;
    }

    @Override
    public SqlType timestampType()
    {
        return SqlType.TIMESTAMP;
    }

    @Override
    public SqlType doubleType()
    {
        return SqlType.DOUBLE;
    }

    @Override
    public SqlType int32Type()
    {
        return SqlType.INT32;
    }

    @Override
    public SqlType jsonType()
    {
        return SqlType.JSON;
    }

    @Override
    public SqlType int64Type()
    {
        return SqlType.INT64;
    }

    @Override
    public SqlType fractionalType()
    {
        return SqlType.DOUBLE;
    }
}
