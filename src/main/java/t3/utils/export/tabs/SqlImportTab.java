package t3.utils.export.tabs;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import app.task.ui.TaskType;
import app.utils.connman.SqlConnectionManager;
import app.utils.document.FieldType;
import app.veltavio.FieldTypes;
import app.veltavio.TableInfo;
import dbtool.utils.export.ImportConflictMode;
import t3.utils.export.tabletree.ExportOptionsComposite;
import t3.utils.export.importunit.ImportTarget;
import t3.utils.export.importunit.ImportUnit;
import t3.utils.export.importunit.SqlImportUnit;
import t3.utils.swt.GridDataBuilder;
import t3.veltavio.columns.ColumnType;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.connection.SqlDataSource;
import t3.veltavio.conversion.RowToDocumentOptions;
import t3.veltavio.dialect.ComparisonSorter;
import t3.veltavio.mapping.FieldMapping;
import t3.veltavio.model.ColumnDefinition;
import t3.veltavio.model.TableSchema;

/**
 * Imports one table of a saved SQL connection into a collection: a document per row, a field per
 * column (named after it, of the column's default field type). The table is given as
 * schema.table or catalog.schema.table; its columns are read when the import starts.
 */
public class SqlImportTab extends ImportTab {

    private final List<SqlConnection> sqlConnections = new ArrayList<>();
    private final Combo sqlConnectionCombo;
    private final RowToDocumentOptions rowOptions = new RowToDocumentOptions();

    protected SqlImportTab(Composite parent, UUID connectionId, String database, String collection,
            ImportConflictMode mode, UUID sqlConnectionId) {
        super(parent, "SQL Import", connectionId, database, collection, mode);
        // the SQL connection row goes above the table row (the grid lays out in child order)
        Control tableLabel = getChildren()[1];
        Label label = new Label(this, SWT.NONE);
        label.setText("SQL connection:");
        sqlConnectionCombo = new Combo(this, SWT.READ_ONLY);
        sqlConnectionCombo.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).setSpan(2, 1).build());
        for (Object saved : SqlConnectionManager.getInstance().getConnections()) {
            if (saved instanceof SqlConnection) {
                SqlConnection connection = (SqlConnection) saved;
                sqlConnections.add(connection);
                sqlConnectionCombo.add(connection.describe(true));
                if (connection.getUuid().equals(sqlConnectionId)) {
                    sqlConnectionCombo.select(sqlConnections.size() - 1);
                }
            }
        }
        label.moveAbove(tableLabel);
        sqlConnectionCombo.moveAbove(tableLabel);
        // how rows become documents (NULLs, arrays, errors, embedded fields), above the run row
        Control[] children = getChildren();
        ExportOptionsComposite options = new ExportOptionsComposite(this, SWT.NONE, rowOptions);
        options.setLayoutData(GridDataBuilder.createFilled().setSpan(3, 1).build());
        options.moveAbove(children[children.length - 2]);
    }

    @Override
    protected String sourceLabel() {
        return "Table (schema.table):";
    }

    @Override
    protected SourceKind sourceKind() {
        return SourceKind.TEXT;
    }

    @Override
    protected ImportUnit createUnit(String source, ImportTarget target) {
        int index = sqlConnectionCombo.getSelectionIndex();
        if (index < 0) {
            throw new IllegalArgumentException("Please choose the SQL connection.");
        }
        SqlConnection connection = sqlConnections.get(index);
        String[] parts = source.split("\\.");
        if (parts.length < 2 || parts.length > 3) {
            throw new IllegalArgumentException("The table must be given as schema.table or catalog.schema.table: " + source);
        }
        String catalog = parts.length == 3 ? parts[0] : null;
        String schema = parts[parts.length - 2];
        String table = parts[parts.length - 1];

        SqlImportUnit unit = new SqlImportUnit();
        unit.setSourceConnectionId(connection.getUuid());
        unit.setSourceCatalog(catalog);
        unit.setSourceSchema(schema);
        unit.setSourceTable(table);
        unit.setFieldSpecs(readColumns(connection, new TableInfo(catalog, schema, table)));
        unit.setRowOptions(rowOptions);
        unit.setTarget(target);
        return unit;
    }

    /** A field per column of the table, of the column's default field type. */
    private static List<FieldMapping> readColumns(SqlConnection connection, TableInfo table) {
        SqlDataSource dataSource = new SqlDataSource(connection);
        TableSchema schema;
        try {
            ComparisonSorter session = dataSource.acquire();
            try {
                schema = session.readTableSchema(table);
            } finally {
                dataSource.release();
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read the columns of " + table.getTable() + ": " + e.getMessage(), e);
        }
        List<FieldMapping> columns = new ArrayList<>();
        for (ColumnDefinition column : schema.getColumns()) {
            FieldType type = FieldTypes.toFieldType(new ColumnType(column.getName(), column.getTypeName(), column.getType()),
                    FieldTypes.fullTypes);
            String name = column.getName();
            columns.add(new FieldMapping() {
                @Override
                public String getSqlColumnName() {
                    return name;
                }

                @Override
                public String getMongoFieldName() {
                    return name;
                }

                @Override
                public FieldType getMongoType() {
                    return type;
                }
            });
        }
        if (columns.isEmpty()) {
            throw new IllegalStateException("The table " + table.getTable() + " was not found or has no columns.");
        }
        return columns;
    }

    @Override
    protected TaskType getTaskType() {
        return TaskType.SQL_IMPORT;
    }
}
