package t3.utils.lineage;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import app.veltavio.MetadataException;
import t3.veltavio.access.RowCursor;
import t3.veltavio.columns.ColumnType;
import t3.veltavio.dialect.ComparisonSorter;

/**
 * Reads the column names of the datasets of a lineage graph from the SQL server, for validating
 * the graph before a migration runs.
 */
public class MetadataReader {

    private final ComparisonSorter connection;

    public MetadataReader(final ComparisonSorter connection) {
        this.connection = connection;
    }

    /** The columns of a table or custom query dataset. */
    public List<String> getColumnNames(final Dataset dataset) throws MetadataException {
        if (dataset instanceof TableDataset) {
            return getColumnNames((TableDataset) dataset);
        }
        if (dataset instanceof CustomQueryDataset) {
            return getColumnNames((CustomQueryDataset) dataset);
        }
        throw new MetadataException("The dataset '" + dataset.getName() + "' has no data to read");
    }

    /** The table's columns as the database's metadata lists them; an unknown table fails. */
    public List<String> getColumnNames(final TableDataset dataset) throws MetadataException {
        final List<String> names = new ArrayList<>();
        try (ResultSet rs = connection.getDatabaseMetaData().getColumns(dataset.getCatalog(), dataset.getSchema(), dataset.getTable(), null)) {
            while (rs.next()) {
                names.add(rs.getString("COLUMN_NAME"));
            }
        } catch (SQLException | RuntimeException e) {
            throw new MetadataException("Could not read the columns of " + dataset.getTableReference(), e);
        }
        if (names.isEmpty()) {
            throw new MetadataException("Table " + dataset.getTableReference() + " not found");
        }
        return names;
    }

    /** The columns of the query's result; the query is run, reading at most one row. */
    public List<String> getColumnNames(final CustomQueryDataset dataset) throws MetadataException {
        try (RowCursor cursor = connection.query(dataset.getQuery(), 1)) {
            final List<String> names = new ArrayList<>();
            for (final ColumnType column : cursor.getColumnTypes()) {
                names.add(column.getName());
            }
            return names;
        } catch (RuntimeException e) {
            throw new MetadataException("Could not run the query of dataset '" + dataset.getName() + "'", e);
        }
    }
}
