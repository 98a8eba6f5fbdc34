package t3.veltavio.access;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

import app.veltavio.SqlExecutionException;
import app.veltavio.cell.ColumnNode;
import t3.veltavio.columns.ColumnInfo;
import t3.veltavio.columns.ColumnType;
import t3.veltavio.columns.RowSchema;
import t3.veltavio.columns.ValueKind;

/**
 * Reads the rows of a query one at a time. The column kinds come from the result's metadata once;
 * closing the cursor closes the result and its statement.
 */
public class RowCursor implements AutoCloseable {

    private final Statement statement;
    private final ResultSet resultSet;
    private final ColumnType[] columns;
    private Boolean hasNext;

    public RowCursor(Statement statement, ResultSet resultSet) throws SQLException {
        this.statement = statement;
        this.resultSet = resultSet;
        ResultSetMetaData meta = resultSet.getMetaData();
        columns = new ColumnType[meta.getColumnCount()];
        for (int i = 0; i < columns.length; i++) {
            String typeName = meta.getColumnTypeName(i + 1);
            columns[i] = new ColumnType(meta.getColumnLabel(i + 1), typeName, ValueKind.of(meta.getColumnType(i + 1), typeName));
        }
    }

    /** The columns of the result, in order. */
    public ColumnType[] getColumnTypes() {
        return columns.clone();
    }

    public boolean hasNext() {
        if (hasNext == null) {
            try {
                hasNext = resultSet.next();
            } catch (SQLException e) {
                throw new SqlExecutionException("Could not read a SQL row", e);
            }
        }
        return hasNext;
    }

    /** The next row; call only while hasNext() is true. */
    public RowSchema nextRow() {
        if (!hasNext()) {
            throw new java.util.NoSuchElementException();
        }
        hasNext = null;
        ColumnInfo[] cells = new ColumnInfo[columns.length];
        try {
            for (int i = 0; i < columns.length; i++) {
                cells[i] = new ColumnInfo(columns[i], ColumnNode.read(resultSet, i + 1, columns[i].getValueKind()), false);
            }
        } catch (SQLException e) {
            throw new SqlExecutionException("Could not read a SQL row", e);
        }
        return new RowSchema(cells);
    }

    /** All remaining rows. */
    public List<RowSchema> readAll() {
        List<RowSchema> rows = new ArrayList<>();
        while (hasNext()) {
            rows.add(nextRow());
        }
        return rows;
    }

    @Override
    public void close() {
        try {
            resultSet.close();
            statement.close();
        } catch (SQLException e) {
            Logger.warn(e, "Could not close SQL cursor");
        }
    }
}
