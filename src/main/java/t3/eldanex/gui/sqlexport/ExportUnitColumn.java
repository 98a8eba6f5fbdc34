package t3.eldanex.gui.sqlexport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import app.task.ui.TaskDialog;
import app.task.ui.TaskType;
import com.mongodb.client.MongoCursor;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import app.utils.document.DocumentField;
import app.utils.uuid.DocumentConverter;
import t3.tasks.ReadOnlyCheck;
import t3.utils.ProcessTask;
import t3.utils.NamedThread;
import t3.utils.export.ui.ConnectionSelector;
import t3.utils.export.widgets.ConnectionPanel;
import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;
import t3.utils.sqlexport.ExportProgress;
import t3.utils.sqlexport.MigrationHandle;
import t3.utils.sqlexport.MigrationUnit;
import t3.utils.sqlexport.SqlExportConfig;
import t3.utils.sqlexport.SqlExportRequest;
import t3.utils.sqlexport.mongomappings.CollectionMapping;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.swt.tabs.ClientHandle;
import t3.utils.swt.tabs.TabContentComposite;

/**
 * The Migration To SQL tab: the job (source connection, SQL target, export units) in the units
 * panel above, and below it the detail of the unit selected there (its mapping preview, its
 * options and the state of its last run). The job is kept with the session through the tab's
 * descriptor (SqlMigrationFeature).
 */
public class ExportUnitColumn extends TabContentComposite implements ProcessTask, Runnable {

    /** How many documents of a unit's collection are read to suggest its mapping and preview it. */
    static final int SAMPLE_SIZE = 10;

    /** The job the tab edits and runs. */
    SqlExportRequest exportConfig;
    private ReadOnlyCheck task;

    /** The job's settings area, built by the units panel. */
    Composite rootPanel;

    /** The MongoDB source connection chooser, built by the units panel. */
    ConnectionSelector connectionSelector;

    /** The SQL target connection panel, built by the units panel. */
    ConnectionPanel connectionPanel;

    /** The table of export units, built by the units panel. */
    CheckboxTableViewer unitViewer;

    /** The detail panel shown for the selected unit, or null. */
    ScanPanel activeScan;

    /** The detail panel of each unit, made when the unit is first selected. */
    final Map<MigrationUnit, ScanPanel> scanPanels = new HashMap<>();

    /** The running migration of each unit, as the exporter returned it. */
    final Map<MigrationUnit, MigrationHandle> handles = new ConcurrentHashMap<>();

    /** The last finished migration of each unit. */
    private final Map<MigrationUnit, MigrationHandle> finished = new HashMap<>();

    /** The error each unit's last finished migration failed with; none when it ended well. */
    final Map<MigrationUnit, Throwable> errors = new HashMap<>();

    private Connection2 connection;
    private final ExportUnitsPanel unitsPanel;
    private final Composite detailHolder;
    private final StackLayout detailLayout;
    private final Label emptyDetail;
    private final Timer timer;
    /** Starts the included units: the Run Migration button and the main menu's Run. */
    private final ActionHandler runHandler;

    /** Rebuilds the tab from its saved descriptor (the parent and tab item come with the store). */
    public ExportUnitColumn(final SqlMigrationFeature descriptor, final StateStore store) {
        this((Composite) store.get("parent"), restoreJob(descriptor), null);
        Object saved = exportConfig.getSourceConnectionId() == null ? null
                : ConnectionManager.getInstance().findConnection(exportConfig.getSourceConnectionId());
        if (saved instanceof Connection2) {
            setConnection((Connection2) saved);
        }
    }

    /** A tab on the job, reading from the connection (null: none chosen yet). */
    protected ExportUnitColumn(final Composite parent, final SqlExportRequest job, final Connection2 connection) {
        super(parent, SWT.NONE);
        this.exportConfig = job;
        this.connection = connection;
        if (connection != null) {
            exportConfig.setSourceConnectionId(connection.getId());
        }
        setTitle("Migration To SQL");
        setLayout(LayoutBuilder.plain().build());

        SashForm sash = new SashForm(this, SWT.VERTICAL);
        sash.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).build());
        unitsPanel = new ExportUnitsPanel(this, sash, SWT.NONE);

        detailHolder = new Composite(sash, SWT.NONE);
        detailLayout = new StackLayout();
        detailHolder.setLayout(detailLayout);
        emptyDetail = new Label(detailHolder, SWT.CENTER);
        emptyDetail.setText("Select an export unit to see its mapping and preview.");
        detailLayout.topControl = emptyDetail;
        sash.setWeights(new int[] {2, 3});

        Composite runBar = new Composite(this, SWT.NONE);
        runBar.setLayout(LayoutBuilder.withMargins().setNumColumns(2).setMargins(5, 5, 5, 5).build());
        runBar.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
        IncrementalOptionsPanel incremental = new IncrementalOptionsPanel(runBar, this);
        incremental.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
        runHandler = new ActionHandler(this, () -> exportConfig.getEnabledExportUnits());
        Button runButton = new Button(runBar, SWT.PUSH);
        runButton.setText("Run Migration");
        runButton.addSelectionListener(new RunListener(runHandler));

        unitViewer.addSelectionChangedListener(event -> showSelectedUnit());

        // Progress of running units is read once a second; the task stops itself with the tab.
        timer = new Timer("Migration To SQL progress", true);
        timer.schedule(new DisposalCheckTask(this, timer), 1000, 1000);
        addDisposeListener(e -> timer.cancel());
    }

    /**
     * The tab opened from the connection tree: a job reading from the connection, with a unit for
     * each (database, collection) pair given.
     */
    public static ExportUnitColumn create(final ClientHandle folder, final AppTabItem item, final Connection2 mongoConnection,
            final List exportSources) {
        SqlExportRequest job = new SqlExportRequest();
        for (Pair<String, String> source : (List<Pair<String, String>>) exportSources) {
            job.addExportUnit(MigrationUnit.create(job, source.getFirst(), source.getSecond()));
        }
        ExportUnitColumn tab = new ExportUnitColumn(folder, job, mongoConnection);
        tab.unitViewer.refresh();
        return tab;
    }

    private static SqlExportRequest restoreJob(final SqlMigrationFeature descriptor) {
        Map saved = descriptor == null ? null : descriptor.get("job");
        return saved == null ? new SqlExportRequest() : SqlExportRequest.fromMap(saved);
    }

    public Connection2 getConnection() {
        return connection;
    }

    /** Takes the source connection chosen in the units panel; units keep their mappings. */
    void setConnection(final Connection2 connection) {
        this.connection = connection;
    }

    /**
     * Suggests a mapping for every unit that has none yet, from a few documents of its collection.
     * The documents are read off the UI thread; the mappings are installed on it.
     */
    public void loadData() {
        final Connection2 source = connection;
        final List<MigrationUnit> pending = new ArrayList<>();
        for (MigrationUnit unit : (List<MigrationUnit>) exportConfig.getExportUnits()) {
            if (unit.getMongoSchemaMapping() == null) {
                pending.add(unit);
            }
        }
        if (source == null || !source.isConnected() || pending.isEmpty()) {
            refreshAll();
            return;
        }
        new NamedThread(() -> {
            Map<MigrationUnit, List<Document>> samples = new HashMap<>();
            for (MigrationUnit unit : pending) {
                samples.put(unit, readSample(source, unit));
            }
            WidgetUtils.runInUi(() -> {
                if (isDisposed()) {
                    return;
                }
                for (Map.Entry<MigrationUnit, List<Document>> sample : samples.entrySet()) {
                    applySample(sample.getKey(), sample.getValue());
                }
                refreshAll();
            });
        }, "Migration To SQL: Mapping Scan").start();
    }

    /** The first documents of the unit's collection; none when it cannot be read. */
    static List<Document> readSample(final Connection2 source, final MigrationUnit unit) {
        List<Document> documents = new ArrayList<>();
        try (MongoCursor<Document> cursor = source.getDatabase(unit.getSourceDatabase())
                .getCollection(unit.getSourceCollection()).find().limit(SAMPLE_SIZE).iterator()) {
            while (cursor.hasNext()) {
                documents.add(cursor.next());
            }
        } catch (RuntimeException e) {
            Logger.warn(e, "Could not read sample documents of " + unit.getSourceFullName());
        }
        return documents;
    }

    /**
     * Gives the unit the mapping its first sampled document suggests (for the job's target
     * format) and hands the sample to its detail panel for the preview.
     */
    void applySample(final MigrationUnit unit, final List<Document> sample) {
        Document first = sample.isEmpty() ? new Document() : sample.get(0);
        CollectionMapping mapping = CollectionMapping.fromSample(unit.getSourceCollection(), first,
                new SqlExportConfig(exportConfig.getTargetSqlFormat()));
        mapping.setOptions(exportConfig.getSqlTypeRegistries());
        unit.setMongoSchemaMapping(mapping);
        List<DocumentField> documents = new ArrayList<>();
        for (Document document : sample) {
            documents.add(DocumentConverter.toRootField(document));
        }
        ScanPanel panel = scanPanels.get(unit);
        if (panel != null) {
            panel.setPreviewDocuments(documents);
        }
    }

    /**
     * Suggests a new mapping for the unit from its collection as it is now (after its source
     * changed, or on request).
     */
    void rescan(final MigrationUnit unit) {
        ScanPanel panel = scanPanels.get(unit);
        if (panel != null) {
            panel.execute();
            return;
        }
        final Connection2 source = connection;
        if (source == null || !source.isConnected()) {
            return;
        }
        new NamedThread(() -> {
            List<Document> sample = readSample(source, unit);
            WidgetUtils.runInUi(() -> {
                if (!isDisposed()) {
                    applySample(unit, sample);
                    markChanged();
                    refreshAll();
                }
            });
        }, "Migration To SQL: Collection Scan").start();
    }

    /** The units selected in the table. */
    public List<MigrationUnit> getSelectedUnits() {
        return unitViewer.getStructuredSelection().toList();
    }

    /** Removes the selected units from the job, with their detail panels. */
    public void removeSelectedUnits() {
        for (MigrationUnit unit : getSelectedUnits()) {
            exportConfig.removeExportUnit(unit);
            ScanPanel panel = scanPanels.remove(unit);
            if (panel != null) {
                if (panel == activeScan) {
                    activeScan = null;
                    detailLayout.topControl = emptyDetail;
                }
                panel.dispose();
            }
        }
        refreshAll();
        markChanged();
    }

    /** Lets the user pick collections of the source connection and adds a unit for each. */
    public void reloadRows() {
        if (connection == null) {
            return;
        }
        CollectionPickerDialog dialog = new CollectionPickerDialog(getShell(), connection);
        if (dialog.open() != 0 || dialog.getSelected() == null) {
            return;
        }
        for (CollectionRef ref : (List<CollectionRef>) dialog.getSelected()) {
            exportConfig.addExportUnit(MigrationUnit.create(exportConfig, ref.getDatabase(), ref.getName()));
        }
        markChanged();
        loadData();
    }

    /** Shows the job again everywhere: the unit table, the detail shown and the run state. */
    public void refreshAll() {
        if (isDisposed()) {
            return;
        }
        unitViewer.refresh();
        refreshView();
        refreshState();
    }

    /** Redraws the unit table rows and the detail panel of the selected unit. */
    public void refreshView() {
        unitViewer.refresh(true);
        refreshDetails();
    }

    /** Rebuilds the preview of the unit shown below, after its mapping changed. */
    public void refreshDetails() {
        if (activeScan != null && !activeScan.isDisposed()) {
            activeScan.refreshView();
        }
    }

    /** Marks the tab modified while its job differs from what was last saved. */
    public void refreshState() {
        AppTabItem item = getTabItem();
        if (item != null && !item.isDisposed()) {
            item.setModified(changed);
        }
    }

    private boolean changed;

    /** The job was edited: the tab shows it until it is saved. */
    public void markChanged() {
        changed = true;
        refreshState();
    }

    /**
     * Keeps the job with the tab's descriptor, so a restored session opens it again; with
     * refresh, the tab then shows the job again.
     */
    public void reloadData(final boolean refresh) {
        registerForRestore();
        changed = false;
        if (refresh) {
            WidgetUtils.runInUi(this::refreshAll);
        }
    }

    /**
     * Reads the progress of the running units (on the calling thread, as it may count the
     * documents of a collection) and shows it in their detail panels.
     */
    public void refreshPending() {
        Map<MigrationUnit, ExportProgress> progress = new HashMap<>();
        for (Map.Entry<MigrationUnit, MigrationHandle> running : handles.entrySet()) {
            progress.put(running.getKey(), (ExportProgress) running.getValue().getWriterSupplier().get());
        }
        if (progress.isEmpty()) {
            return;
        }
        WidgetUtils.runInUi(() -> {
            if (isDisposed()) {
                return;
            }
            for (Map.Entry<MigrationUnit, ExportProgress> unit : progress.entrySet()) {
                ScanPanel panel = scanPanels.get(unit.getKey());
                if (panel != null && !panel.isDisposed() && handles.containsKey(unit.getKey())) {
                    panel.showProgress(unit.getValue());
                }
            }
        });
    }

    /** Takes the handles of a started run, so progress and results can be shown per unit. */
    void setHandles(final Map started) {
        if (started != null) {
            handles.putAll(started);
        }
    }

    /**
     * The unit's migration has ended: it is no longer polled for progress. Returns its handle
     * (the last finished one when it was already taken), or null when it never ran.
     */
    MigrationHandle finishHandle(final MigrationUnit unit) {
        MigrationHandle handle = handles.remove(unit);
        if (handle != null) {
            finished.put(unit, handle);
        }
        return finished.get(unit);
    }

    /** Shows the detail panel of the first selected unit, making it when first needed. */
    private void showSelectedUnit() {
        List<MigrationUnit> selected = getSelectedUnits();
        if (selected.isEmpty()) {
            return;
        }
        MigrationUnit unit = selected.get(0);
        ScanPanel panel = scanPanels.get(unit);
        if (panel == null) {
            panel = new ScanPanel(detailHolder, this, unit);
            scanPanels.put(unit, panel);
            if (!handles.containsKey(unit)) {
                panel.refreshResults();
            }
        }
        activeScan = panel;
        detailLayout.topControl = panel;
        detailHolder.layout(true, true);
        unitsPanel.updateTargetEditing();
        panel.refreshView();
    }

    @Override
    public void setTask(ReadOnlyCheck task) {
        this.task = task;
    }

    /** Runs the included units, as the Run Migration button does. */
    @Override
    public void run() {
        runHandler.runAction();
    }

    @Override
    public void save() {
        store(false);
    }

    @Override
    public void saveAs() {
        store(true);
    }

    /** Stores the migration job (its units, mappings, source and target) as the task's settings. */
    private void store(boolean saveAs) {
        ReadOnlyCheck saved = TaskDialog.saveTab(this, task, TaskType.MIGRATION_TO_SQL, exportConfig.toMap(), saveAs);
        if (saved != null) {
            task = saved;
        }
    }

    @Override
    public BaseTabDescriptor createType() {
        Map<String, Object> saved = new HashMap<>();
        saved.put("job", exportConfig.toMap());
        return new SqlMigrationFeature(saved);
    }
}
