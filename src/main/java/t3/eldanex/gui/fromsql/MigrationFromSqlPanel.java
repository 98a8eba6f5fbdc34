package t3.eldanex.gui.fromsql;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.task.ui.TaskDialog;
import app.task.ui.TaskType;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager;
import app.utils.connman.EditorOrigin;
import app.utils.connman.SqlConnectionManager;
import app.utils.document.FieldType;
import app.veltavio.FieldTypes;
import app.veltavio.ReadContext;
import app.veltavio.TableInfo;
import dbtool.utils.export.ImportConflictMode;
import t3.tasks.ReadOnlyCheck;
import t3.utils.NamedThread;
import t3.utils.ProcessTask;
import t3.utils.export.tabletree.ExportException;
import t3.utils.export.tabletree.OmitDocumentException;
import t3.utils.export.tabletree.OnErrorMode;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.lineage.ColumnRef;
import t3.utils.lineage.ColumnSource;
import t3.utils.lineage.GroupNode;
import t3.utils.lineage.ImportUnit;
import t3.utils.lineage.LineageGraph;
import t3.utils.lineage.SourceKind;
import t3.utils.lineage.SqlToMongoRequest;
import t3.utils.lineage.TableDataset;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;
import t3.utils.swt.tabs.TabContentComposite;
import t3.veltavio.access.TableRecord;
import t3.veltavio.columns.ColumnType;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.connection.SqlDataSource;
import t3.veltavio.dialect.ComparisonSorter;
import t3.veltavio.model.ColumnDefinition;
import t3.veltavio.model.TableSchema;

/**
 * The Migration From SQL tab opened on a database of a SQL connection: the tables to migrate
 * (each becomes a collection of the same name, a document per row, a field per column), the
 * MongoDB connection and database written to, what happens to documents whose _id exists and to
 * values that do not convert. Running hands the units to the SQL exporter, which runs each as a
 * job of its own. Saved as a task, it keeps its source, checked tables, target and options.
 */
public class MigrationFromSqlPanel extends TabContentComposite implements ProcessTask, Runnable {

    /** The saved SQL connection the tables are read from; null until one is chosen. */
    protected UUID sqlConnectionId;

    /** The database (catalog) of that connection whose tables are offered; null for its own. */
    protected String databaseName;

    private final CheckboxTableViewer tableViewer;
    private final Combo sourceCombo;
    private final Combo targetConnectionCombo;
    private final Text targetDatabaseText;
    private final Combo conflictCombo;
    private final Combo errorCombo;
    private final Label statusLabel;
    private final Button runButton;
    private final List<Connection3> targetConnections = new ArrayList<>();
    private final List<SqlConnection> sourceConnections = new ArrayList<>();
    private ReadOnlyCheck task;
    /** The tables a saved migration checked: checked again once the tables are read. */
    private List<Map<String, Object>> savedTables = new ArrayList<>();

    /**
     * The tab opened on a MongoDB connection (its SQL Migration menu): the MongoDB connection and
     * database are the target, the SQL connection is chosen in the tab.
     */
    public static MigrationFromSqlPanel create(final ClientHandle folder, final AppTabItem item, final UUID mongoConnectionId,
            final String mongoDatabaseName) {
        return new MigrationFromSqlPanel(folder, null, null, mongoConnectionId, mongoDatabaseName);
    }

    /** The tab of a saved migration: its SQL connection and database are the source. */
    protected MigrationFromSqlPanel(final Composite parent, final UUID sqlConnectionId, final String databaseName) {
        this(parent, sqlConnectionId, databaseName, null, databaseName);
    }

    private MigrationFromSqlPanel(final Composite parent, final UUID sqlConnectionId, final String databaseName,
            final UUID mongoConnectionId, final String mongoDatabaseName) {
        super(parent, SWT.NONE);
        this.sqlConnectionId = sqlConnectionId;
        this.databaseName = databaseName;
        setTitle("Migration From SQL");
        setLayout(LayoutBuilder.withMargins().setNumColumns(2).setMargins(8, 8, 8, 8).build());

        Label sourceLabel = new Label(this, SWT.NONE);
        sourceLabel.setText("SQL source connection: ");
        Composite sourceRow = new Composite(this, SWT.NONE);
        sourceRow.setLayout(LayoutBuilder.noMargins().setNumColumns(2).setMarginSize(0, 0).build());
        sourceRow.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(true, false).build());
        sourceCombo = new Combo(sourceRow, SWT.DROP_DOWN | SWT.READ_ONLY);
        sourceCombo.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(true, false).build());
        sourceCombo.addListener(SWT.Selection, e -> chooseSource(sourceConnections.get(sourceCombo.getSelectionIndex())));
        Button manageButton = new Button(sourceRow, SWT.PUSH);
        manageButton.setText("SQL Connection Manager...");
        manageButton.addListener(SWT.Selection, e -> {
            SqlConnection chosen = SqlConnectionManager.getInstance().openConnectionDialog(getShell(), null, true, false,
                    getSqlConnection(), EditorOrigin.OTHER);
            fillSources();
            if (chosen != null) {
                chooseSource(chosen);
            }
        });

        Label tablesLabel = new Label(this, SWT.NONE);
        tablesLabel.setText("Tables to migrate:");
        tablesLabel.setLayoutData(GridDataBuilder.create().setSpan(2, 1).build());
        tableViewer = CheckboxTableViewer.newCheckList(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        tableViewer.getTable().setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).setSpan(2, 1).build());
        tableViewer.getTable().setHeaderVisible(true);
        tableViewer.setContentProvider(ArrayContentProvider.getInstance());
        addColumn("Table", 260, t -> t.getName());
        addColumn("Schema", 140, t -> t.getSchema() == null ? "" : t.getSchema());
        addColumn("Type", 100, t -> t.getType() == null ? "" : t.getType());

        Label targetLabel = new Label(this, SWT.NONE);
        targetLabel.setText("MongoDB target connection: ");
        targetConnectionCombo = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
        targetConnectionCombo.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(true, false).build());
        for (Connection3 connection : ConnectionManager.getInstance().getConnections()) {
            targetConnections.add(connection);
            targetConnectionCombo.add(connection.describe(false));
            if (connection.getId().equals(mongoConnectionId)) {
                targetConnectionCombo.select(targetConnections.size() - 1);
            }
        }
        if (!targetConnections.isEmpty() && targetConnectionCombo.getSelectionIndex() < 0) {
            targetConnectionCombo.select(0);
        }

        Label databaseLabel = new Label(this, SWT.NONE);
        databaseLabel.setText("MongoDB target database: ");
        targetDatabaseText = new Text(this, SWT.BORDER);
        targetDatabaseText.setText(mongoDatabaseName == null ? "" : mongoDatabaseName);
        targetDatabaseText.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(true, false).build());

        Label conflictLabel = new Label(this, SWT.NONE);
        conflictLabel.setText("Documents with existing _id: ");
        conflictCombo = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
        for (ImportConflictMode mode : ImportConflictMode.values()) {
            conflictCombo.add(mode.toLongDescription());
        }
        conflictCombo.select(ImportConflictMode.INSERT_WITH_NEW_ID_ON_CLASH.ordinal());

        Label errorLabel = new Label(this, SWT.NONE);
        errorLabel.setText("Values that do not convert: ");
        errorCombo = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
        for (OnErrorMode mode : OnErrorMode.values()) {
            errorCombo.add(mode.getUserFriendlyDescription());
        }
        errorCombo.select(OnErrorMode.ABORT.ordinal());

        statusLabel = new Label(this, SWT.NONE);
        statusLabel.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(true, false).build());
        runButton = new Button(this, SWT.PUSH);
        runButton.setText("Run Migration");
        runButton.addListener(SWT.Selection, e -> run());

        fillSources();
        loadTables();
    }

    /** Offers the saved SQL connections, the one chosen selected. */
    private void fillSources() {
        sourceCombo.removeAll();
        sourceConnections.clear();
        for (Object saved : SqlConnectionManager.getInstance().getConnections()) {
            if (saved instanceof SqlConnection) {
                sourceConnections.add((SqlConnection) saved);
                sourceCombo.add(((SqlConnection) saved).describe(true));
                if (((SqlConnection) saved).getUuid().equals(sqlConnectionId)) {
                    sourceCombo.select(sourceConnections.size() - 1);
                }
            }
        }
    }

    /** Reads the tables of the chosen connection's own database. */
    private void chooseSource(final SqlConnection connection) {
        savedTables = new ArrayList<>();
        sqlConnectionId = connection.getUuid();
        databaseName = connection.getDatabaseName();
        fillSources();
        loadTables();
    }

    private interface TableText {
        String of(TableRecord table);
    }

    private void addColumn(final String title, final int width, final TableText text) {
        TableViewerColumn column = new TableViewerColumn(tableViewer, SWT.NONE);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(final Object element) {
                return text.of((TableRecord) element);
            }
        });
    }

    private SqlConnection getSqlConnection() {
        Object saved = SqlConnectionManager.getInstance().findConnection(sqlConnectionId);
        return saved instanceof SqlConnection ? (SqlConnection) saved : null;
    }

    /** Lists the tables and views of the database off the UI thread. */
    private void loadTables() {
        final SqlConnection source = getSqlConnection();
        tableViewer.setInput(new ArrayList<>());
        runButton.setEnabled(source != null);
        if (source == null) {
            statusLabel.setText(sqlConnectionId == null ? "Choose the SQL connection to read tables from."
                    : "The SQL connection is no longer saved.");
            return;
        }
        statusLabel.setText("Reading tables ...");
        final String catalog = databaseName;
        new NamedThread(() -> {
            List<TableRecord> tables;
            String error = null;
            SqlDataSource dataSource = new SqlDataSource(source);
            try {
                ComparisonSorter session = dataSource.acquire();
                try {
                    tables = session.findTables(catalog, null, "%", new String[] {"TABLE", "VIEW"});
                } finally {
                    dataSource.release();
                }
            } catch (Exception e) {
                Logger.warn(e, "Could not list the tables of " + catalog);
                tables = new ArrayList<>();
                error = e.getMessage();
            }
            final List<TableRecord> found = tables;
            final String failure = error;
            WidgetUtils.runInUi(() -> {
                if (isDisposed()) {
                    return;
                }
                tableViewer.setInput(found);
                tableViewer.setCheckedElements(found.stream().filter(t -> savedTables.contains(tableMap(t.getCatalog(), t.getSchema(),
                        t.getName()))).toArray());
                statusLabel.setText(failure != null ? "Could not read the tables: " + failure : found.size() + " table(s)");
                layout(true, true);
            });
        }, "Migration From SQL: Tables").start();
    }

    /** Builds a unit per checked table and hands them to the SQL exporter. */
    public void run() {
        Map<String, Object> settings = getSettings();
        if (settings == null) {
            return;
        }
        SqlToMongoRequest request;
        try {
            request = createRequest(settings);
        } catch (Exception e) {
            MessageDialogs.showError(getShell(), "Migration From SQL", "Could not read the columns of the tables.", e);
            return;
        }
        AppWindow.getInstance().getConnectionApp().getSqlExporter().importSql(request.getUnits(), request, false);
        statusLabel.setText("Started the migration of " + request.getUnits().size() + " table(s).");
    }

    /**
     * The migration as a task keeps it: the SQL connection and database, the checked tables, the
     * MongoDB connection and database, the options; null (and said so) while one is missing.
     */
    private Map<String, Object> getSettings() {
        Object[] checked = tableViewer.getCheckedElements();
        String targetDatabase = targetDatabaseText.getText().trim();
        int target = targetConnectionCombo.getSelectionIndex();
        if (checked.length == 0 || targetDatabase.isEmpty() || target < 0 || getSqlConnection() == null) {
            MessageDialogs.showError(getShell(), "Migration From SQL",
                    "Choose the SQL connection, check at least one table and choose the MongoDB connection and database to write to.");
            return null;
        }
        List<Map<String, Object>> tables = new ArrayList<>();
        for (Object table : checked) {
            TableRecord record = (TableRecord) table;
            tables.add(tableMap(record.getCatalog(), record.getSchema(), record.getName()));
        }
        Map<String, Object> settings = new LinkedHashMap<>();
        settings.put("sqlConnectionId", sqlConnectionId.toString());
        settings.put("database", databaseName);
        settings.put("tables", tables);
        settings.put("mongoConnectionId", targetConnections.get(target).getId().toString());
        settings.put("targetDatabase", targetDatabase);
        settings.put("conflictMode", ImportConflictMode.values()[conflictCombo.getSelectionIndex()].name());
        settings.put("errorMode", OnErrorMode.values()[errorCombo.getSelectionIndex()].name());
        return settings;
    }

    private static Map<String, Object> tableMap(final String catalog, final String schema, final String name) {
        Map<String, Object> table = new LinkedHashMap<>();
        table.put("catalog", catalog);
        table.put("schema", schema);
        table.put("name", name);
        return table;
    }

    /** Shows a saved migration: its target and options, and its tables checked once they are read. */
    protected void restore(final Map<String, Object> settings) {
        for (int i = 0; i < targetConnections.size(); i++) {
            if (targetConnections.get(i).getId().toString().equals(settings.get("mongoConnectionId"))) {
                targetConnectionCombo.select(i);
            }
        }
        if (settings.get("targetDatabase") != null) {
            targetDatabaseText.setText((String) settings.get("targetDatabase"));
        }
        if (settings.get("conflictMode") != null) {
            conflictCombo.select(ImportConflictMode.valueOf((String) settings.get("conflictMode")).ordinal());
        }
        if (settings.get("errorMode") != null) {
            errorCombo.select(OnErrorMode.valueOf((String) settings.get("errorMode")).ordinal());
        }
        if (settings.get("tables") != null) {
            savedTables = new ArrayList<>((List<Map<String, Object>>) settings.get("tables"));
        }
    }

    /**
     * The run of a saved migration (or of the tab's settings): the columns of its tables are read
     * from the SQL connection and each table becomes a unit.
     */
    @SuppressWarnings("unchecked")
    public static SqlToMongoRequest createRequest(final Map<String, Object> settings) throws Exception {
        Object saved = SqlConnectionManager.getInstance().findConnection(UUID.fromString((String) settings.get("sqlConnectionId")));
        if (!(saved instanceof SqlConnection)) {
            throw new IllegalStateException("The SQL connection of the migration is no longer saved.");
        }
        String targetDatabase = (String) settings.get("targetDatabase");
        ImportConflictMode conflictMode = ImportConflictMode.valueOf((String) settings.get("conflictMode"));
        OnErrorMode errorMode = OnErrorMode.valueOf((String) settings.get("errorMode"));
        List<ImportUnit> units = new ArrayList<>();
        SqlDataSource dataSource = new SqlDataSource((SqlConnection) saved);
        ComparisonSorter session = dataSource.acquire();
        try {
            for (Map<String, Object> table : (List<Map<String, Object>>) settings.get("tables")) {
                TableInfo info = new TableInfo((String) table.get("catalog"), (String) table.get("schema"), (String) table.get("name"));
                units.add(createUnit(info, session.readTableSchema(info), targetDatabase, conflictMode, errorMode));
            }
        } finally {
            dataSource.release();
        }
        return new SqlToMongoRequest(UUID.randomUUID(), ((SqlConnection) saved).getUuid(),
                UUID.fromString((String) settings.get("mongoConnectionId")), units);
    }

    @Override
    public void setTask(final ReadOnlyCheck task) {
        this.task = task;
    }

    @Override
    public void save() {
        store(false);
    }

    @Override
    public void saveAs() {
        store(true);
    }

    private void store(final boolean saveAs) {
        ReadOnlyCheck saved = TaskDialog.saveTab(this, task, TaskType.MIGRATION_FROM_SQL, getSettings(), saveAs);
        if (saved != null) {
            task = saved;
        }
    }

    /**
     * The unit of one table: a collection named after it, a document per row with a field per
     * column of the column's default field type.
     */
    static ImportUnit createUnit(final TableInfo table, final TableSchema schema, final String targetDatabase,
            final ImportConflictMode conflictMode, final OnErrorMode errorMode) {
        TableDataset dataset = new TableDataset(table.getTable(), table.getCatalog(), table.getSchema(), table.getTable());
        LineageGraph graph = new LineageGraph(dataset);
        GroupNode root = graph.getRootObjectNode();
        for (ColumnDefinition column : schema.getColumns()) {
            FieldType type = FieldTypes.toFieldType(new ColumnType(column.getName(), column.getTypeName(), column.getType()), FieldTypes.fullTypes);
            root.put(column.getName(), new ColumnRef(new ColumnSource(dataset.getName(), column.getName()), type));
        }
        return new ImportUnit(SourceKind.MANUAL, graph, readContext(errorMode), targetDatabase, table.getTable(), conflictMode);
    }

    /** A value that does not convert leaves its field out, the row's document out, or stops the import. */
    static ReadContext readContext(final OnErrorMode onError) {
        return new ReadContext((fields, column, columnName, error) -> {
            if (onError == OnErrorMode.SKIP_DOCUMENT) {
                throw new OmitDocumentException(columnName + ": " + error.getMessage(), error);
            } else if (onError == OnErrorMode.ABORT) {
                throw new ExportException("Column " + columnName + ": " + error.getMessage(), error);
            }
            Logger.debug("Column {} left out: {}", columnName, error.getMessage());
        }, (column, fields) -> {
            throw new ExportException("Column " + column.getSourcePath() + " cannot be read", null);
        });
    }
}
