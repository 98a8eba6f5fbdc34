/*
 * Bridges a result cell to a target type. Each read method fetches the cell's value as one Java
 * type and passes it to the matching from-method of the held ValueConverter, so the converter
 * alone decides the output.
 */
package app.veltavio;

import app.veltavio.cell.ColumnInfo;
import app.veltavio.cell.ColumnNode;

class StageNode implements ColumnInfo {
    final ValueConverter converter;
    final ColumnNode row;
    /**
     * Only its table is used, by readDate.
     */
    final ResultMapper source;

    StageNode(ResultMapper query, 
            ValueConverter converter, ColumnNode cell) {
        this.source = query;
        this.converter = converter;
        this.row = cell;
    }
    
    @Override
    public Object readString() { return converter.fromString(row.getString()); }

    @Override
    public Object readBoolean() { return converter.fromBoolean(row.getBoolean()); }

    @Override
    public Object readBytes() { return converter.fromBytes(row.getBytes()); }

    /**
     * getDate takes the mapper's table, while every other getter here takes no argument.
     */
    @Override
    public Object readDate() { return converter.fromDate(row.getDate(source.table)); }

    @Override
    public Object readDouble() { return converter.fromDouble(row.getDouble()); }

    @Override
    public Object readInteger() { return converter.fromInteger(row.getInteger()); }

    @Override
    public Object readLong() { return converter.fromLong(row.getLong()); }
    
    @Override
    public Object readJson() { return converter.fromJson(row.getJson()); }

    @Override
    public Object readDecimal() { return converter.fromDecimal(row.getDecimal()); }
    
}
