/*
 * Starts SQL export and import migrations as trees of progress tasks. For export, exportToSql
 * checks license features first. The database or directory path then claims the request id in the
 * migration registry, resolves and authenticates the source connection and builds one parent task.
 * For each unit it adds a child task whose import task reads through a document source and writes
 * through a SQL or file document writer, and the per-unit handlers tell the listener and then
 * commit or roll back the unit's state in the import task registry. importSql runs the same claim,
 * license and authentication steps in the other direction: one child import task per table writes
 * into a target collection, and the claim is released when the parent task ends.
 */
package t3.utils.sqlexport;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.core.settings.Settings;
import app.eldanex.gui.AppWindow;
import t3.naming.IdFormatter;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.connection.SqlDataSource;
import t3.utils.AppPaths;
import t3.utils.ErrorFactory;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.analytics.UsageTracker;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager;
import app.utils.connman.SqlConnectionManager;
import app.utils.connman.provider.ConnectionRef;
import app.utils.connman.provider.ConnectionRefFactory;
import t3.utils.lineage.ImportUnit;
import t3.utils.lineage.SourceKind;
import t3.utils.lineage.SqlToMongoRequest;
import t3.utils.al.aggregation.ImportSourceConfig;
import t3.utils.progress.ProgressJobFactory;
import t3.utils.progress.ProgressOption;
import t3.utils.progress.ProgressTask;
import t3.utils.sqlexport.mongomappings.CollectionMapping;
import t3.utils.sqlexport.schema.MappingSettings;
import t3.utils.transfer.CancelledException;
import t3.utils.transfer.ImportExportService;
import t3.utils.transfer.MigrationRegistry;
import t3.utils.transfer.TextSanitizer;
import t3.utils.pylo.registry.ImportTaskRegistry;
import t3.utils.transfer.pipeline.sink.ImportSinkSource;
import t3.utils.transfer.jobs.session.ImportSession;
import t3.utils.pylo.documents.MongoImporter;
import t3.utils.transfer.jobs.task.ImportTask;
import t3.utils.swt.WidgetUtils;

public class SqlExporter {

    /**
     * Builds the parent tasks and the export units' child tasks; SQL import child tasks are built
     * from the window's data context instead.
     */
    private final ProgressJobFactory jobFactory;
    /**
     * Runs each export unit's import task against that unit's child progress task.
     */
    private final ImportExportService migrationExecutor;
    /**
     * Raw supplier whose value is cast to Shell, both for the already-running dialog and for
     * connection authentication.
     */
    private final Supplier shellSupplier;

    public SqlExporter(
           ProgressJobFactory jobFactory,
           ImportExportService migrationExecutor,
           Supplier shellSupplier
    ) {
        this.jobFactory = jobFactory;
        this.migrationExecutor = migrationExecutor;
        this.shellSupplier = shellSupplier;
    }

    /**
     * Creates and starts a new migration to SQL task.
     *
     * @param request the export request
     */
    public void exportSql(SqlExportRequest request, boolean ignoreRunning) {
        // Only the request's enabled export units are passed on, with a UnitStatusListener bound
        // to this exporter; the returned handle map is dropped, so callers of this method cannot
        // follow the units.
        exportToSql(request.getEnabledExportUnits(), request, new UnitStatusListener(this), ignoreRunning);
    }

    /**
     * Runs a new conversion job that writes one or more Mongo collections to the provided output (SQL database or target directory).
     *
     * @param units the units to export
     * @param request contains the configuration for the conversion
     * @param listener receives updates
     * @return a map of migration units to the migration handles. These handles provide a way to follow the state
     * of the conversion.
     */
    public Map exportToSql(List units, SqlExportRequest request, MigrationListener listener, boolean ignoreRunning)  {

        // License gates come before any registry claim and return an empty map, so a refused
        // export never marks the request id as running.
        if (!LicenseChecker.hasFeature(LicenseFeature.SQL_MIGRATION)) {
            Logger.error("Migration To SQL is not available with the current license");
            return Collections.emptyMap();
        }

        if (!SqlExportRequest.isFormatAvailable(request.getTargetSqlFormat())) {
            Logger.error("The export target '" + request.getTargetSqlFormat().getDisplayName() + "' is not available with the current license");
            return Collections.emptyMap();
        }

        // Both paths return null instead of a map when the request is already running without
        // ignoreRunning, when a connection cannot be resolved or when authentication fails; a map
        // value is null for any unit whose document source could not be created.
        if (request.isExportToServer()) {
            return exportToDatabase(request, units, listener, ignoreRunning);
        } else {
            return exportToDirectory(request, units, listener, ignoreRunning);
        }
    }

    private Map exportToDatabase(
            SqlExportRequest request,
            Collection units,
            MigrationListener listener,
            boolean ignoreRunning
    ) {

        // tryStart returns false when the request id is already registered as running, and the
        // claim is made before any connection lookup. Without ignoreRunning the refusal is a
        // dialog on the supplied shell; with it, the refusal is reported on a progress task
        // further down.
        boolean migrationIsRunning = MigrationRegistry.getInstance().tryStart(request.getId());
        if (!ignoreRunning && !migrationIsRunning) {
            MigrationRegistry.getInstance().showErrorDialog("migration to SQL", "One or more units of this migration to SQL are already running.",  shellSupplier);
            return null;
        }

        Connection3 source = (Connection3) ConnectionManager.getInstance().findConnection(request.getSourceConnectionId());
        if (source == null) {
            Logger.error("Could not resolve source connection for export: " + request.getSourceConnectionId());
            return null;
        }
        // Authentication runs before the target lookup and may return null; that null is only
        // acted on after the parent task exists, so the failure appears in the task tree.
        Connection3 authenticatedUiSource = ConnectionManager.getInstance().authenticate(source, (Shell) shellSupplier.get(), ignoreRunning);

        SqlConnection target = (SqlConnection) SqlConnectionManager.getInstance().findConnection(request.getTargetConnectionId());
        if (target == null) {
            Logger.error("Could not resolve target connection for export: " + request.getTargetConnectionId());
            return null;
        }

        // Each dialect gate checks one target dialect against its license feature and returns an
        // empty map when the feature is missing.
        if (target.getDialect().isOracle() && !LicenseChecker.hasFeature(LicenseFeature.ORACLE_DB)) {
            Logger.error("Export to Oracle Database is not available with the current license");
            return Collections.emptyMap();
        }

        if (target.getDialect().isSybase() && !LicenseChecker.hasFeature(LicenseFeature.SYBASE_DB)) {
            Logger.error("Export to Sybase Database is not available with the current license");
            return Collections.emptyMap();
        }

        if (target.getDialect().isDB2() && !LicenseChecker.hasFeature(LicenseFeature.DB2)) {
            Logger.error("Export to IBM DB2 Database is not available with the current license");
            return Collections.emptyMap();
        }

        // Parent task whose progress counts finished children; every unit task below attaches to
        // it through parent(task).
        ProgressTask task = createMigrationTask( // the main task
                "MongoDB source connection: " + source.describe(true),
                "SQL target connection: " + target.describe(true),
                request.getId()
        );

        // With ignoreRunning set, an already-running request is recorded as a failure on the new
        // parent task instead of being shown in a dialog.
        if (ignoreRunning && !migrationIsRunning) {
            MigrationRegistry.getInstance().reportFailure("migration to SQL", "One or more units of this migration to SQL are already running.", task);
            return null;
        }

        if (authenticatedUiSource == null) {
            Exception e = new Exception("Authentication failed");
            MigrationRegistry.getInstance().reportFailure("migration to SQL", e.getMessage(), task);
            // The listener hears about one arbitrary unit only; units must be non-empty here,
            // since findAny().get() throws on an empty stream.
            listener.onError((MigrationUnit) units.stream().findAny().get(), e);
            return null;
        }

        ConnectionRef source2 = ConnectionRefFactory.forConnection(authenticatedUiSource);
        // Counts the units whose isEnabled() is true, which are the ones that take registry state
        // and wrapContext later; the tracker receives both this count and the total.
        final int resumableCount = (int) ((Collection<MigrationUnit>) units).stream().filter(MigrationUnit::isEnabled).count();
        UsageTracker.INSTANCE.logExecutedMigrationToSql(request.getTargetSqlFormat(), units.size(), (resumableCount));

        // the set is only used to ensure that the file names are unique
        Map handles = new HashMap();
        Set set = new HashSet();
        for (MigrationUnit unit : (Collection<MigrationUnit>) units) {
            // The log name comes from the root mapping's table name; with three units on table
            // orders, the logs are orders.log, orders_1.log and orders_2.log.
            String fileName = uniqueName(unit.getMongoSchemaMapping().getRootMapping().getTable().getName(), set) + ".log";
            // Each unit gets its own data source: a unit's writer closes its session when it
            // finishes, while the other units are still writing.
            MigrationHandle handle = createDatabaseUnit(task, unit, source2, new SqlDataSource(target), listener, fileName);
            // When the unit's source could not be created, a null handle is stored for that unit.
            handles.put(unit, handle);
        }

        return handles;
    }

    /**
     * Makes sure that the name is unique by appending an underscore and a number. Returns the unique name.
     */
    private String uniqueName(String fileName, Set usedNames) {
        // Tries the bare name first, then the suffixes _1, _2 and so on; the accepted name is
        // added to usedNames, so one set must be shared across a batch. Example: with a and a_1
        // already used, a_2 is returned and recorded.
        String unique = fileName;
        int nr = 1;
        while (usedNames.contains(unique)) {
            unique = fileName + "_" + nr++;
        }
        usedNames.add(unique);
        return unique;
    }

    private Map exportToDirectory(
            SqlExportRequest request,
            Collection units,
            MigrationListener listener,
            boolean ignoreRunning
    ) {

        // Placeholders in the configured path are replaced first, and the emptiness check further
        // down runs on the replaced value.
        String targetDir = TextSanitizer.replacePlaceholders(request.getTargetDirectoryPath());

        // The claim and the already-running handling match the database path; the claim is taken
        // before the empty-directory check below.
        boolean migrationIsRunning = MigrationRegistry.getInstance().tryStart(request.getId());
        if (!ignoreRunning && !migrationIsRunning) {
            MigrationRegistry.getInstance().showErrorDialog("migration to SQL", "One or more units of this migration to SQL are already running.",  shellSupplier);
            return null;
        }

        Connection3 source = (Connection3) ConnectionManager.getInstance().findConnection(request.getSourceConnectionId());
        if (source == null) {
            Logger.error("Could not resolve source connection for export: " + request.getSourceConnectionId());
            return null;
        }
        Connection3 authenticatedUiSource = ConnectionManager.getInstance().authenticate(source, (Shell) shellSupplier.get(), ignoreRunning);

        // An empty target directory returns an empty map rather than null, after the source has
        // already been authenticated.
        if (StringUtils.isEmpty(targetDir)) {
            Logger.error("The target directory path is empty.");
            return Collections.emptyMap();
        }

        // Parent task for the directory export, with the target directory shown in its details.
        ProgressTask task = createMigrationTask( // the main task
                "MongoDB source connection: " + source.describe(true),
                "SQL target directory: " + targetDir,
                request.getId()
        );

        if (ignoreRunning && !migrationIsRunning) {
            MigrationRegistry.getInstance().reportFailure("migration to SQL", "One or more units of this migration to SQL are already running.", task);
            return null;
        }

        // Authentication failure is handled as in the database path: the failure is reported on
        // the parent, then one arbitrary unit goes to the listener.
        if (authenticatedUiSource == null) {
            Exception e = new Exception("Authentication failed");
            MigrationRegistry.getInstance().reportFailure("migration to SQL", e.getMessage(), task);
            listener.onError((MigrationUnit) units.stream().findAny().get(), e);
            return null;
        }

        ConnectionRef sourceRef = ConnectionRefFactory.forConnection(authenticatedUiSource);
        final int resumableCount = (int) ((Collection<MigrationUnit>) units).stream().filter(MigrationUnit::isEnabled).count();
        UsageTracker.INSTANCE.logExecutedMigrationToSql(request.getTargetSqlFormat(), units.size(), (resumableCount));

        // No name deduplication is done here; each unit's file names come from its own target file
        // name.
        Map handles = new HashMap();
        for (MigrationUnit unit : (Collection<MigrationUnit>) units) {
            MigrationHandle handle = createFileUnit(task, unit, sourceRef, targetDir, listener);
            handles.put(unit, handle);
        }

        return handles;
    }

    private MigrationHandle createDatabaseUnit(
            ProgressTask task,
            MigrationUnit item,
            ConnectionRef source,
            SqlDataSource ds,
            MigrationListener listener,
            String fileName
    ) {

        // Stays null when no file name is given, in which case neither the unit task nor the
        // writer gets a log file.
        File importLog = null;

        if (fileName != null) {
            // requireNonNull turns a null path from AppPaths into a NullPointerException at this
            // point.
            importLog = Objects.requireNonNull(AppPaths.resolvePath(fileName)).toFile();
        }

        ImportTaskRegistry registry = ImportTaskRegistry.getInstance();
        // Child of the parent task; its result and error handlers notify the listener and then
        // update the import task registry for this unit.
        ProgressTask unitTask = jobFactory
                .newJob()
                .parent(task)
                .onResult(completionHandler(item, listener))
                .onError(errorHandler(item, listener))
                .title(new StyledString(item.getSourceFullName()).append(" → ").append(item.getExportTarget()))
                .options(ProgressOption.ADD_PROGRESS_AT_END)
                .build();

        if (importLog != null) {
            unitTask.setLogFile(importLog.toPath());
        }

        MongoImporter mongoSource;
        try {

            // Enabled units pass their registry entry, which may itself be null when none exists;
            // disabled units always pass null.
            if (item.isEnabled()) {
                mongoSource = item.createQuery(source, registry.get(item.getId()));
            } else {
                mongoSource = item.createQuery(source, null);
            }

        } catch (Exception e) {
            // The unit task is failed and no handle is returned, so no import task is started for
            // this unit.
            unitTask.fail("Could not create document sources", e);
            return null;
        }

        CollectionMapping suppliedMapping = item.getMongoSchemaMapping();

        // create a working copy of the mapping
        CollectionMapping activeMapping = cloneMapping(suppliedMapping);

        // The writer receives the unit's target database name as its table-name argument.
        String documentWriterTableName = item.getTargetDatabase();
        boolean isNew = true;
        Map resumeData = new HashMap<>();
        // isNew stays true and resumeData stays empty unless the unit is enabled. Example: enabled
        // with a registry entry gives isNew false and that entry's SQL ids; enabled without an
        // entry gives isNew true and an empty map.
        if (item.isEnabled()) {
            isNew = registry.get(item.getId()) == null;
            if (ImportTaskRegistry.getInstance().get(item.getId()) != null) {
                resumeData = ImportTaskRegistry.getInstance().get(item.getId()).getSqlIds();
            }
        }
        DocumentWriter writer = new SqlDocumentWriter(ds, documentWriterTableName, activeMapping, importLog, isNew, resumeData);
        ImportSinkSource sink = writer;
        // Only enabled units have their writer wrapped by wrapContext; the handle below still
        // refers to the unwrapped writer.
        if (item.isEnabled()) {
            sink = item.wrapContext(writer);
        }

        ImportTask importTask = new ImportTask(mongoSource, sink);
        // The import task reads from the document source into the sink and reports through
        // unitTask.
        migrationExecutor.runImportTask(importTask, unitTask);

        // The stats supplier is a method reference, so getStats is called each time the handle
        // asks for stats rather than once here.
        return new MigrationHandle(
                writer.getSession(),
                new MigrationTaskRunner(mongoSource, writer, unitTask),
                writer::getStats
        );
    }

    private MigrationHandle createFileUnit(
            ProgressTask task,
            MigrationUnit item,
            ConnectionRef source,
            String targetDir,
            MigrationListener listener
    ) {

        // The target name, the source name and the directory all pass through quoteName before
        // they are used in paths and the task name.
        String targetName = item.quoteName(item.getTargetFileName());
        String sourceName = item.quoteName(item.getSourceFullName());
        targetDir = item.quoteName(targetDir);

        File outputFile = new File(targetDir, targetName);
        // The log sits beside the output, so a target named orders.sql gives orders.sql.log in the
        // same directory.
        File logFile = new File(targetDir, targetName + ".log");

        ProgressTask unitTask = jobFactory
                .newJob()
                .parent(task)
                .onResult(completionHandler(item, listener))
                .onError(errorHandler(item, listener))
                .name(String.format("%s → %s", sourceName, targetName))
                .options(ProgressOption.ADD_PROGRESS_AT_END)
                .build();

        // Data and log paths are attached to the unit task before the source is created, so they
        // are set even when source creation fails.
        unitTask.setDataFile(outputFile.toPath());
        unitTask.setLogFile(logFile.toPath());

        MongoImporter mongoSource = null;
        try {

            if (item.isEnabled()) {
                mongoSource = item.createQuery(source, ImportTaskRegistry.getInstance().get(item.getId()));
            } else {
                mongoSource = item.createQuery(source, null);
            }

        } catch (Exception e) {

            unitTask.fail("Could not create source", e);
            return null;
        }

        CollectionMapping suppliedMapping = item.getMongoSchemaMapping();

        // create a working copy of the mapping
        CollectionMapping activeMapping = cloneMapping(suppliedMapping);

        // Resume rules match the database unit: an enabled unit with a registry entry resumes with
        // its SQL ids, and otherwise the writer starts new with an empty map.
        boolean isNew = true;
        Map resumeData = new HashMap<>();
        if (item.isEnabled()) {
            isNew = ImportTaskRegistry.getInstance().get(item.getId()) == null;
            if (ImportTaskRegistry.getInstance().get(item.getId()) != null) {
                resumeData = ImportTaskRegistry.getInstance().get(item.getId()).getSqlIds();
            }
        }
        // The writer gets the absolute output path; the unwrapped writer is what the handle keeps.
        DocumentWriter writer = new FileDocumentWriter(outputFile.getAbsolutePath(), activeMapping, logFile, isNew, resumeData);
        ImportSinkSource sink = writer;
        if (item.isEnabled()) {
            sink = item.wrapContext(writer);
        }

        ImportTask importTask = new ImportTask(mongoSource, sink);
        migrationExecutor.runImportTask(importTask, unitTask);

        return new MigrationHandle(
                writer.getSession(),
                new MigrationTaskRunner(mongoSource, writer, unitTask),
                writer::getStats
        );
    }

    private ProgressTask createMigrationTask(String mongoDescription, String sqlDescription, UUID id) {

        // Built with no parent, so it is the root of the migration's task tree.
        ProgressTask task = jobFactory
                .newJob()
                .name(String.format("MongoDB → SQL Migration - %s", IdFormatter.getInstance().format(id)))
                .options(ProgressOption.PROGRESS_IN_TITLE, ProgressOption.NO_DONE_MESSAGE_IN_DESCRIPTION, ProgressOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                .onError(e -> {
                    // Any error except a CancelledException marks the request stopped in the
                    // migration registry; a cancellation does not call markStopped here.
                    if (!(e instanceof CancelledException)) {
                        MigrationRegistry.getInstance().markStopped(id);
                    }
                })
                .details(mongoDescription, sqlDescription)
                .cancellable(true)
                .build();

        return task;
    }

    private static Consumer errorHandler(MigrationUnit calledItem, MigrationListener inputListener) {
        // The listener is optional; the unit's registry entry is rolled back with restoreLatest
        // even when no listener is given.
        return (Consumer<Throwable>) e -> {
            if (inputListener != null) {
                inputListener.onError(calledItem, e);
            }
            ImportTaskRegistry.getInstance().restoreLatest(calledItem.getId());
        };
    }

    private static Function completionHandler(MigrationUnit calledItem, MigrationListener inputListener) {
        // After the listener is notified, the unit's registry state is committed with pushHistory;
        // null is returned only to satisfy Function<String, Void>.
        return (Function<String, Void>) result -> {
            if (inputListener != null) {
                inputListener.onSuccess(calledItem, result);
            }
            ImportTaskRegistry.getInstance().pushHistory(calledItem.getId());
            return null;
        };
    }


    /**
     * The copy's schema configuration takes the supplied mapping's mapping settings, and
     * normalize() then runs on the copy only, never on the supplied mapping.
     */
    public CollectionMapping cloneMapping(CollectionMapping suppliedMapping) {
        final CollectionMapping copy = suppliedMapping.copy();
        final MappingSettings defaultSettings = suppliedMapping.getSqlSchema().getConfiguration().getMappingSettings();
        copy.getSqlSchema().getConfiguration().setMappingSettings(defaultSettings);
        copy.normalize();
        return copy;
    }

    public void importSql(List tables, SqlToMongoRequest request, boolean ignoreRunning) {

        // Here the registry claim comes before the license check; in the export path the license
        // gate runs first.
        boolean migrationIsRunning = MigrationRegistry.getInstance().tryStart(request.getId());
        if (!ignoreRunning && !migrationIsRunning) {
            MigrationRegistry.getInstance().showErrorDialog("migration from SQL", "One or more units of this migration from SQL are already running.",  shellSupplier);
            return;
        }

        if (!LicenseChecker.hasFeature(LicenseFeature.SQL_MIGRATION)) {
            Logger.error("SQL Migration is not available with the current license");
            return;
        }

        AppWindow window = AppWindow.getInstance();


        // The SQL connection is the source in this direction, and its dialect drives the license
        // gates below.
        SqlConnection c = (SqlConnection) SqlConnectionManager.getInstance().findConnection(request.getSqlConnectionId());

        if (c.getDialect().isOracle() && !LicenseChecker.hasFeature(LicenseFeature.ORACLE_DB)) {
            Logger.error("Import from Oracle Database is not available with the current license");
            return;
        }

        if (c.getDialect().isSybase() && !LicenseChecker.hasFeature(LicenseFeature.SYBASE_DB)) {
            Logger.error("Import from Sybase Database is not available with the current license");
            return;
        }

        if (c.getDialect().isDB2() && !LicenseChecker.hasFeature(LicenseFeature.DB2)) {
            Logger.error("Import from IBM DB2 Database is not available with the current license");
            return;
        }

        Connection3 uiConn = (Connection3) ConnectionManager.getInstance().findConnection(request.getMongoConnectionId());

        // Authentication may return null; the null is kept until the parent task exists so that
        // the failure can be reported on it.
        uiConn = ConnectionManager.getInstance().authenticate(uiConn, (Shell) shellSupplier.get(), ignoreRunning);

        Connection3 finalUiConn = uiConn; // authenticatedConn
        // releases the migration and disconnects the target connection on the UI thread
        Function f = (Function<String, Void>) message -> {
            // Both steps run on the UI thread, and the disconnect is skipped when authentication
            // failed.
            WidgetUtils.runOnUiThread(() -> {
                MigrationRegistry.getInstance().markStopped(request.getId());
                if (finalUiConn != null) {
                    window.getConnectionApp().disconnectById(finalUiConn.getId());
                }
            });

            return null;
        };

        Consumer onError = (Consumer<Throwable>) e -> {
            // Errors go through the same release path as success, with the error wrapped by
            // ErrorFactory first.
            f.apply(ErrorFactory.wrap("", e));
        };


        // Root task for the import; cancellations are filtered out, so only results and non-cancel
        // errors reach the release function.
        ProgressTask task = jobFactory
                .newJob()
                .onResult(f)
                .onError(e -> {
                    if (!(e instanceof CancelledException)) {
                        onError.accept(e);
                    }
                })
                .name(String.format("SQL → MongoDB Migration - %s", IdFormatter.getInstance().format(request.getId())))
                .options(ProgressOption.PROGRESS_IN_TITLE, ProgressOption.NO_DONE_MESSAGE_IN_DESCRIPTION, ProgressOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                .details("Source SQL connection: " + c.describe(true), "Target MongoDB connection: " + (uiConn == null ? "n/a" : uiConn.describe(true)))
                .cancellable(true)
                .build();

        // On authentication failure the release function runs directly, a warning is logged and
        // the failure is reported on the parent task, all before any unit starts.
        if (uiConn == null) {
            Exception e = new Exception("Authentication failed");
            onError.accept(e);
            Logger.warn(e);
            MigrationRegistry.getInstance().reportFailure("migration from SQL", e.getMessage(), task);
            return;
        }

        ConnectionRef source2 = ConnectionRefFactory.forConnection(uiConn);
        SqlDataSource ds = new SqlDataSource(c);

        // This already-running check comes after the authentication check, so when both apply the
        // authentication failure is the one reported.
        if (ignoreRunning && !migrationIsRunning) {
            MigrationRegistry.getInstance().reportFailure("migration from SQL", "One or more units of this migration from SQL are already running.", task);
            return;
        }

        UsageTracker.INSTANCE.logExecutedMigrationFromSql(c.getDialect());

        // One child task is started per table, all sharing the same SQL data source and target
        // reference.
        for (ImportUnit unit : (List<ImportUnit>) tables) {
            importUnit(task, unit, ds, source2);
        }
    }

    private void importUnit(ProgressTask task, ImportUnit unit, SqlDataSource ds, ConnectionRef targetRef) {

        if (unit.getKind() == SourceKind.HACKOLADE) {
            UsageTracker.INSTANCE.logHackoladeSqlMigrationStarted();
        }

        AppWindow window = AppWindow.getInstance();
        // The batch size is 1000 when Settings.isEnabled() is true and -1 otherwise.
        int batchSize = Settings.isEnabled() ? 1000 : -1;

        ImportTask iTask = this.createImportJob(unit, ds, targetRef, batchSize);
        // The child is built from the window's data context rather than jobFactory, and it runs
        // through the window's import/export service rather than migrationExecutor.
        ProgressTask progressTask = window
                .getDataContext()
                .newJob()
                .parent(task)
                .name(String.format("%s → %s.%s", unit.getSourceName(), unit.getDatabaseName(), unit.getCollectionName()))
                .options(ProgressOption.ADD_PROGRESS_AT_END)
                .build();

        window.getConnectionApp().getImportExportService().runImportTask(iTask, progressTask);
    }

    /**
     * Only builds the task and leaves running it to the caller. The source reads the unit's query
     * and columns from ds in batches of batchSize, and the sink writes to the unit's database and
     * collection with its options.
     */
    public ImportTask createImportJob(ImportUnit unit, SqlDataSource ds, ConnectionRef targetRef, int batchSize) {

        ImportSourceConfig sqlSource = new ImportSourceConfig(ds, unit.getQuery(), unit.getColumns(), batchSize, -1);
        ImportSession sink = new ImportSession(targetRef, unit.getDatabaseName(), unit.getCollectionName(), unit.getOptions());
        return new ImportTask(sqlSource, sink);
    }
}
