/*
 * Builds and launches data transfers into and out of MongoDB collections: imports from BSON dumps,
 * JSON, CSV, SQL tables or another collection, exports of units to collections or files, and
 * collection-to-collection copies. Each entry point first builds a tree of ProgressTask nodes,
 * then creates an ImportTask or AsyncTask whose sink reports into one of those nodes. It hands
 * that task to submitTask, which attaches a TaskHandle, submits to a shared executor and registers
 * the run with the tracker and the monitor. runImport and runExport guard each job id through
 * MigrationRegistry so one job does not run twice, and release the id when the root task finishes
 * or fails for a reason other than cancellation. Failures found before any work is submitted, such
 * as a refused login, go through reportFailure so they appear on the task tree like any runtime
 * error.
 */
package t3.utils.transfer;

import static dbtool.utils.export.ImportConflictMode.DROP_EXISTING_COLLECTION;
import static dbtool.utils.export.CopyMode.REPLACE_TARGET;
import static t3.utils.progress.ProgressOption.ADD_PROGRESS_AT_END;
import static t3.utils.progress.ProgressOption.INDETERMINATE_PROGRESS;
import static t3.utils.progress.ProgressOption.NO_DONE_MESSAGE_IN_DESCRIPTION;
import static t3.utils.progress.ProgressOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN;
import static t3.utils.progress.ProgressOption.PROGRESS_IN_TITLE;
import static t3.utils.progress.ProgressOption.SHOW_PROGRESS_PERCENTAGE_ONLY;
import static t3.utils.transfer.ErrorPolicy.ON_ABORTED;
import static t3.utils.transfer.ErrorPolicy.ON_FAILED;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.mongodb.client.MongoDatabase;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.NumberFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ConnectionSettings;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTab;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTransformer;
import t3.features.FeatureFlags;
import t3.features.IdFormatter;
import app.veltavio.FieldTypes;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.connection.SqlDataSource;
import db.tools.MongoRestorer;
import db.tools.MongoToolOption;
import db.tools.RestoreCommand;
import t3.utils.ErrorFactory;
import t3.utils.CommandOption;
import t3.utils.LazyTaskMap;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.NamedThread;
import t3.utils.Plurals;
import t3.utils.analytics.UsageTracker;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionRegistry;
import app.utils.connman.SqlConnectionManager;
import app.utils.connman.provider.ConnectionRef;
import app.utils.connman.provider.ConnectionRefFactory;
import app.utils.docsview.AsyncTask;
import app.utils.docsview.CompositeTask;
import app.utils.docsview.TaskContext;
import app.utils.docsview.TaskHandle;
import app.utils.docsview.TaskMonitor;
import app.utils.document.DocumentField2;
import app.utils.document.DocumentRecord;
import t3.utils.executor.ExecutorHolder;
import t3.utils.executor.TaskTracker;
import dbtool.utils.export.DataSource2;
import dbtool.utils.export.ExportFormat;
import dbtool.utils.export.ExportJob;
import dbtool.utils.export.ExportRequest;
import dbtool.utils.export.ExportSettings;
import dbtool.utils.export.FileDataSource;
import dbtool.utils.export.ImportConflictMode;
import t3.utils.export.formatoptions.FormatOption;
import t3.utils.export.importunit.BsonImportUnit;
import t3.utils.export.importunit.CollectionImportUnit;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.importunit.CsvImportUnit;
import t3.utils.export.importunit.ImportUnit;
import t3.utils.export.importunit.JsonImportUnit;
import t3.utils.export.importunit.SqlImportUnit;
import t3.utils.export.selection.ExportSelection;
import t3.utils.export.source.SerializableExportSource;
import t3.utils.export.unit.BsonExportUnit;
import t3.utils.export.unit.CollectionExportUnit;
import t3.utils.export.unit.DocumentExportUnit;
import t3.utils.export.unit.ExportUnit;
import t3.utils.export.unit.FileExportUnit;
import t3.utils.mongotools.BsonRestoreSupplier;
import t3.utils.progress.ProgressJobFactory;
import t3.utils.progress.ProgressOption;
import t3.utils.progress.ProgressTask;
import t3.utils.query.model.FindQuery;
import t3.utils.pylo.registry.ImportTaskRegistry;
import t3.utils.transfer.importexport.sink.CallbackSink;
import t3.utils.transfer.pipeline.sink.ImportSinkSource;
import t3.utils.transfer.jobs.session.ImportSession;
import t3.utils.pylo.documents.DocumentSource;
import t3.utils.pylo.documents.FileImporter;
import t3.utils.pylo.documents.MongoImporter;
import t3.utils.pylo.documents.SqlImporter;
import t3.utils.jobs.transfer.sink.ImportSinkTask;
import t3.utils.transfer.jobs.task.ImportTask;
import t3.utils.transfer.importexport.task.ImportTaskFactory;
import t3.utils.jobs.transfer.sink.ImportTaskWrapper;

/**
 * Keeps no per-job state in fields. Each call builds its own task tree, connection references and
 * sinks, and the three final fields are only read after construction.
 */
public class ImportExportService {

    /**
     * Builds every progress task in this class except the SQL import task, which is built from the
     * application window's data context instead.
     */
    private final ProgressJobFactory taskManager;
    /**
     * Looks up stored connection definitions by id. In the import paths the result goes straight
     * to authenticate; in exportUnit a null result becomes a "connection no longer exists"
     * failure.
     */
    private final ConnectionRegistry connectionRegistry;
    /**
     * Declared raw, so each use casts the supplied value to Shell. It is read for each
     * authentication prompt and restorer creation, and in exportUnit once on the calling thread
     * before the worker starts.
     */
    private final Supplier shellSupplier;

    /**
     * Only stores the collaborators; no connection, task or thread is created until one of the run
     * or copy methods is called.
     */
    public ImportExportService(
            ProgressJobFactory taskManager,
            ConnectionRegistry connectionRegistry,
            Supplier<Shell> shellSupplier
    ) {
        this.taskManager = taskManager;
        this.connectionRegistry = connectionRegistry;
        this.shellSupplier = shellSupplier;
    }

    /**
     * Assembles the steps required to perform
     * an import task
     *
     * @param exportJob   - A set of import definitions
     * @param transferOptions    - Configuration options
     */
    public void runImport(
            ExportJob exportJob,
            TransferOptions transferOptions,
            Runnable onFinish,
            boolean forceExecution
    ) {
        // The job id is both the registry key that blocks a second concurrent run and the value
        // formatted into the root task title.
        UUID jobId = exportJob.getJobId();
        // tryStart is called even for forced runs, because its result still decides further down
        // whether a forced run may proceed.
        boolean registered = MigrationRegistry.getInstance().tryStart(jobId);
        // A non-forced duplicate stops here with a dialog and no task. A forced run goes on so the
        // refusal can be shown on a task instead.
        if (!forceExecution && !registered) {
            MigrationRegistry.getInstance().showErrorDialog("Import", "This import is already running.", shellSupplier);
            return;
        }

        ProgressTask root = taskManager.newTask()
                .title(String.format("Import - %s", IdFormatter.getInstance().format(jobId)))
                .onFinish(m -> {
                    MigrationRegistry.getInstance().markStopped(jobId);
                    return null;
                })
                .onError(e-> {
                    if(!(e instanceof CancelledException)) {
                        MigrationRegistry.getInstance().markStopped(jobId);
                    }
                })
                .withFlags(ProgressOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                .withDescription("Importing " + exportJob.getImportUnits()
                        .size() + Plurals.pluralize(" unit", exportJob.getImportUnits().size()))
                .build();

        // A forced run of a job that is already registered fails its freshly built root task
        // through reportFailure, and no import is started.
        if (forceExecution && !registered) {
                MigrationRegistry.getInstance().reportFailure("import", "This import is already running.", root);
                return;
        }

        // Only the first unit's type picks the import path, and each path then reads the units
        // from the job itself. An empty unit list makes get(0) throw. A type matching none of the
        // five branches leaves the root task without children.
        ImportUnit u = (ImportUnit) exportJob.getImportUnits().get(0);
        // Wraps the caller's callback so the registry entry is released before the caller is told
        // the import ended. Every branch receives this wrapper instead of onFinish.
        Runnable onFinishDoNotify = () -> {
            MigrationRegistry.getInstance().markStopped(jobId);
            onFinish.run();
        };
        if (u instanceof BsonImportUnit) {
            importFromBson(exportJob, onFinishDoNotify, transferOptions, root, forceExecution);
        } else if (u instanceof JsonImportUnit) {
            importFromJson(exportJob, onFinishDoNotify, transferOptions, root, forceExecution);
        } else if (u instanceof CollectionImportUnit) {
            importCollection(exportJob, onFinishDoNotify, transferOptions, root, forceExecution);
        } else if (u instanceof CsvImportUnit) {
            importFromCsv(exportJob, onFinishDoNotify, transferOptions, root, forceExecution);
        } else if (u instanceof SqlImportUnit) {
            importFromSql(exportJob, onFinishDoNotify, transferOptions, root, forceExecution);
        }
    }

    /**
     * Run an export task for each {@link ExportUnit} of an {@link ExportRequest}
     *
     * @param exportRequest The export request
     * @param transferOptions       Configuration options
     */
    public void runExport(ExportRequest exportRequest, TransferOptions transferOptions, boolean forceExecution) {
        // Same duplicate-run guard as runImport, keyed by the request's job id, with the dialog
        // shown only for non-forced runs.
        UUID jobId = exportRequest.getJobId();
        boolean registered = MigrationRegistry.getInstance().tryStart(jobId);
        if (!forceExecution && !registered) {
            MigrationRegistry.getInstance().showErrorDialog("export", "This export is already running.", shellSupplier);
            return;
        }

        ProgressTask root = taskManager.newTask()
                .title(String.format("Export - %s", IdFormatter.getInstance().format(jobId)))
                .onFinish(m -> {
                    MigrationRegistry.getInstance().markStopped(jobId);
                    return null;
                })
                .onError(e-> {
                    if(!(e instanceof CancelledException)) {
                        MigrationRegistry.getInstance().markStopped(jobId);
                    }
                })
                .withFlags(ProgressOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                .withDescription("Exporting " + exportRequest.getUnits().size() + Plurals.pluralize(" unit", exportRequest.getUnits().size()))
                .build();

        // A forced export whose job is already registered fails on its own root task, with the
        // same message as the dialog.
        if (forceExecution) {
            if(!registered) {
                MigrationRegistry.getInstance().reportFailure("export", "This export is already running.", root);
                return;
            }
        }

        {
            // A unit whose isEnabled() is true counts as incremental here. One such unit anywhere
            // in the request is enough to require the PYLO licence feature.
            boolean hasIncrementalUnit = false;
            for(ExportUnit unit : exportRequest.getUnits()) {
                if(unit.isEnabled()) {
                    hasIncrementalUnit = true;
                    break;
                }
            }
            // Without the feature the root task is failed and the method returns before any unit
            // is started or any connection opened, so a refused request exports nothing.
            if(hasIncrementalUnit &&
                    !LicenseChecker.hasFeature(LicenseFeature.PYLO)) {
                root.fail(
                        "Incremental execution",
                        new Throwable(
                                "One or more units in this export have incremental execution enabled which is " +
                                        "only available in Nimbus Ultimate. If you wish to use this feature, " +
                                        "please upgrade to a Nimbus Ultimate license."
                        )
                );
                return;
            }
        }

        //  Cache all repeating connections while processing
        //  each source.
        Map<UUID, ConnectionRef> connections = new HashMap<>();
        // Collects the document form of each dispatched unit for the single usage-log call after
        // the loop.
        List executedUnits = new ArrayList<>();
        for (ExportUnit unit : exportRequest.getUnits()) {
            // Stale sources are skipped entirely: they get no child task and no entry in the usage
            // log.
            if (unit.getSource().isStale()) continue;

            // BSON units take a separate dump path that uses neither the shared connection cache
            // nor buildExportItems.
            if (unit instanceof BsonExportUnit) {
                exportFromSingleSource(root, (BsonExportUnit) unit, transferOptions, forceExecution);
            } else {
                // exportUnit returns right after starting its worker thread, so later units are
                // dispatched while earlier ones may still be resolving connections or exporting.
                exportUnit(exportRequest, root, unit, connections, transferOptions, forceExecution);
            }
            // The connections map is shared across units. Each unit fills it from its own export
            // thread while holding the map's lock.
            executedUnits.add(unit.toDocument());
        }
        // Logged once every unit has been dispatched, which is before their exports have finished.
        UsageTracker.INSTANCE.logExecutedExport(exportRequest, executedUnits);
    }

    private void exportFromSingleSource(
            ProgressTask parent,
            BsonExportUnit exportUnit,
            TransferOptions transferOptions,
            boolean forceExecution
    ) {
        // One child of the request root per BSON unit, subtitled with the source label, an arrow
        // and the capitalised name of the target format.
        ProgressTask root = taskManager.newTask()
                .withParent(parent)
                .withSubtitle(
                        exportUnit.getSource()
                                .getStyledLabel()
                                .append(" -> ")
                                .append(StringUtils.capitalize(exportUnit.getExportFormat().userFriendlyString))
                )
                .withFlags(ProgressOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                .withDescription(
                        "Exporting from 1 source"
                )
                .build();

        // Shared failure path for exceptions thrown while the dump is built and started, and for
        // errors the running dump reports later, since the same consumer is passed into run.
        final Consumer<Exception> onException = t -> {
            Logger.warn(t);
            reportFailure(
                    root,
                    t.getMessage(),
                    t
            );
        };

        try {
            // exportDump builds the runnable dump from a restore-tool resolver for the configured
            // binary directory and a default I/O resolver. run then executes it under root with
            // this service, the configured executor and the task factory.
            exportUnit.exportDump(
                    BsonRestoreSupplier.resolverFor(transferOptions.getBinaryDir()),
                    new DefaultIOResolver()
            ).run(
                    this,
                    transferOptions.getExecutor(),
                    taskManager,
                    root,
                    onException,
                    forceExecution
            );
        } catch (Exception e) {
            onException.accept(e);
        }
    }

    /**
     * Exports a single {@link ExportUnit} operation.
     * {@link ConnectionRef} is instantiated for {@link SerializableExportSource}.
     *
     * @param exportRequest The originating export request. Contains export settings
     * @param parent      The parent task. Used for assembling tasks tree
     * @param unit        The export unit
     * @param connections Pool of connections
     * @param transferOptions     Configuration options
     */
    private void exportUnit(
            ExportRequest exportRequest,
            ProgressTask parent,
            ExportUnit unit,
            Map connections,
            TransferOptions transferOptions,
            boolean forceExecution
    ) {
        // Captured by the callbacks below, so the registry entries for this unit are acted on when
        // the unit's task finishes or fails.
        UUID unitId = unit.getId();

        ProgressTask root = taskManager
                .newTask()
                .withParent(parent)
                .withSubtitle(unit.getSource().getStyledLabel())
                .withFlags(ProgressOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                .withDescription("Preparing export...")
                .onFinish(message -> {
                    // Success pushes the unit's registry history and an error restores its latest
                    // entry. These pair with the register calls that withDocumentCallback makes
                    // while documents are written.
                    ImportTaskRegistry.getInstance().pushHistory(unitId);
                    return null;
                })
                .onError (e -> {
                    ImportTaskRegistry.getInstance().restoreLatest(unitId);
                 })
                .build();

        // Read on the calling thread, before the worker starts, and captured by the worker for the
        // authentication prompt.
        final Shell shell = (Shell) shellSupplier.get();
        // Connection lookup, authentication, source resolution and submission of every export task
        // all happen on this named thread, so runExport is not held up by prompts or slow sources.
        Thread export = new NamedThread(() -> {
            List<ExportResult> exportResults = new ArrayList<>();
            Exception thrown = null;
            try {
                // Connection
                ConnectionRef connRef = null;
                if (unit.getSource() instanceof SerializableExportSource) {
                    UUID connectionId = ((SerializableExportSource) unit.getSource()).getConnectionId();
                    Connection3 connection = connectionRegistry.find(connectionId);
                    // A deleted connection ends this unit with an exception, which the catch below
                    // turns into a task failure.
                    if (connection == null) {
                        throw new Exception("connection no longer exists");
                    }

                    // A null result from authenticate is reported as "Authentication failed"
                    // through the same catch path.
                    Connection3 auth = ConnectionManager.getInstance().authenticate(connection, shell, forceExecution);
                    if (auth == null) {
                        throw new Exception("Authentication failed");
                    }

                    Connection3 conn = auth;
                    // The lock makes the check and the insert one step across the worker threads
                    // of all units in the request. Two units on the same connection id therefore
                    // share one ConnectionRef instead of creating two.
                    synchronized (connections) {
                    if (connections.containsKey(connectionId)) {
                        connRef = (ConnectionRef) connections.get(connectionId);
                    } else {
                        // The factory call runs inside the lock, so units waiting for the map wait
                        // for this creation too.
                        connRef = ConnectionRefFactory.create(
                                conn,
                                transferOptions.getExecutor()
                        );
                        connections.put(connectionId, connRef);
                    }
                    }
                }

                // Each ExportResult pairs one document source with the sink that writes it. A unit
                // yields one result per record returned by unit.export.
                List<ExportResult> exports = buildExportItems(exportRequest.getSettings(), unit, connRef, transferOptions);
                exportResults.addAll(exports);
            } catch (Exception e) {
                Logger.warn(e);
                thrown = e;
            }

            // Reported after the catch block, so the exception has already been logged when the
            // task is failed.
            if(thrown != null) {
                reportFailure(root,
                              thrown.getMessage(),
                              thrown);
            }

            // An exception also leaves the list empty, so in that case this message follows the
            // error reported just above.
            if (exportResults.size() == 0) {
                root.fail("Export Operation Failed", new Throwable("Export has failed because source doesn't exist."));
            }

            // Execution continues after a fail call, so the count message is still set; with zero
            // results the loop below does nothing.
            root.updateMessage("Exporting from " + Plurals.withCount(exportResults.size(), "source"));

            // Each result gets its own cancelable child task under the unit's root, titled with
            // the source's display string and the result type.
            for (ExportResult exportResult : exportResults) {
                DocumentSource source = exportResult.getFormat();
                ProgressTask task = taskManager
                        .newTask()
                        .withParent(root)
                        .title(source.getDisplayString() + " -> " + exportResult.getType())
                        .withFlags(ADD_PROGRESS_AT_END, SHOW_PROGRESS_PERCENTAGE_ONLY)
                        .withDescription("Exporting documents")
                        .withCancelable(true)
                        .build();

                // Only results built for file targets carry a path; collection targets leave it
                // unset.
                if(exportResult.hasPath()) {
                    task.setPath(exportResult.getPath());
                }
                // getFormat() supplies the document source the task reads, and getSource()
                // supplies the sink it writes to, matching how buildExportItems constructs each
                // ExportResult.
                runExportTask(new ImportTask(source, exportResult.getSource()), task);
            }
        }, "ImportExportService::exportWithImporterExporter");
        export.start();
    }

    public void importFromSql(
            ExportJob exportJob,
            Runnable onFinish,
            TransferOptions transferOptions,
            ProgressTask parent,
            boolean forceExecution
    ) {
        // Only the first unit of the job is imported on this path; any further units are not read.
        SqlImportUnit unit = (SqlImportUnit) exportJob.getImportUnits().get(0);
        // The source comes from the SQL connection manager, while the target connection comes from
        // the connection registry.
        SqlConnection sqlConnection = (SqlConnection) SqlConnectionManager.getInstance().find(unit.getSourceConnectionId());
        // Each licensed-dialect check logs and returns before any task is built, so the parent
        // root gets no child and onFinish is not run.
        if (sqlConnection.getDialect().isOracle() && !LicenseChecker.hasFeature(LicenseFeature.ORACLE_DB)) {
            Logger.error("Import from Oracle Database is not available with the current license");
            return;
        }
        if (sqlConnection.getDialect().isSybase() && !LicenseChecker.hasFeature(LicenseFeature.SYBASE_DB)) {
            Logger.error("Import from Sybase Database is not available with the current license");
            return;
        }
        if (sqlConnection.getDialect().isDB2() && !LicenseChecker.hasFeature(LicenseFeature.DB2)) {
            Logger.error("Import from IBM DB2 Database is not available with the current license");
            return;
        }

        SqlDataSource dataSource = new SqlDataSource(sqlConnection);
        // The target is authenticated before the task exists so that its server address can go
        // into the title; a null result is handled after the task is built.
        Connection3 connection = ConnectionManager.getInstance().authenticate(
                connectionRegistry.find(unit.getTargetConnectionId()),
                (Shell) shellSupplier.get(),
                forceExecution
        );
        AppWindow window = AppWindow.getInstance();
        // Both completion paths end by running onFinish, which also releases the job in the
        // registry; the message itself is ignored.
        Function<String, Void> onFinishHandler = message -> {
            onFinish.run();
            return null;
        };
        // The described error text is passed to onFinishHandler, which discards it, so an error
        // ends the same way as a finish.
        Consumer<Throwable> onErrorHandler = e -> onFinishHandler.apply(ErrorFactory.describe("", e));
        // The title shows catalog and schema joined by FieldTypes, then table, host and connection
        // name. After the arrow come the target database.collection and the server address, or n/a
        // when authentication failed.
        String title = String.format("Import from SQL: %s.%s from %s (%s) \u2192 %s.%s@%s",
                FieldTypes.joinNames(unit.getSourceCatalog(), unit.getSourceSchema()),
                unit.getSourceTable(),
                sqlConnection.getHost(),
                sqlConnection.getName(),
                unit.getTargetDatabase(),
                unit.getTargetCollection(),
                connection == null ? "n/a" : connection.getServerAddress());

        ProgressTask task = window.getDataContext()
                .newTask()
                .withParent(parent)
                .onFinish(onFinishHandler)
                .onError(onErrorHandler)
                .title(title)
                .withFlags(ADD_PROGRESS_AT_END)
                .withDescription("Importing documents")
                .withCancelable(true)
                .build();

        // No import has been submitted whose error would trigger onErrorHandler, so it is called
        // directly; reportFailure then shows the failure on the task.
        if (connection == null) {
            Exception e = new Exception("Authentication failed");
            onErrorHandler.accept(e);
            Logger.warn(e);
            reportFailure(task, e.getMessage(), e);
            return;
        }

        // A new ConnectionRef for this import alone; unlike exportUnit, nothing is cached or
        // shared between jobs.
        ConnectionRef connRef = ConnectionRefFactory.create(connection, transferOptions.getExecutor());
        MaskingTab maskingTab = unit.getTarget().getDataMaskingUnit().getConfiguration();
        // The session writes into the unit's target database and collection using the unit's
        // conflict mode.
        ImportSession sink = new ImportSession(connRef, unit.getTargetDatabase(), unit.getTargetCollection(), unit.getInsertionMode());
        List maskingRules = new ArrayList<>();
        boolean masked = false;
        // Rules are used only when the masking feature flag is on and the unit has a masking
        // configuration. Otherwise the empty list is passed and masked stays false.
        if (FeatureFlags.isMaskingEnabled() && maskingTab != null) {
            maskingRules = maskingTab.getRules();
            masked = maskingTab.getMaskCount() > 0;
        }
        // The last argument caps the rows read. It is FeatureFlags.documentLimit when at least one
        // mask is set and the limited flag is on, and -1 otherwise.
        SqlImporter importer = new SqlImporter(
                dataSource,
                unit.getSourceCatalog(),
                unit.getSourceSchema(),
                unit.getSourceTable(),
                unit.getRowOptions(),
                unit.getFieldSpecs(),
                masked && FeatureFlags.isLimited() ? FeatureFlags.documentLimit : -1
        );
        // The sink always goes through the masking transformer, even with an empty rule list, so
        // all imports write through the same wrapper.
        runImportTask(
                new ImportTask(importer, MaskingTransformer.wrap(sink, maskingRules, null).build().getSink()),
                task
        );
    }

    public void importFromCsv(
            ExportJob exportJob,
            Runnable onFinish,
            TransferOptions transferOptions,
            ProgressTask parent,
            boolean forceExecution
    ) {
        // As with SQL, only the first unit of the job is imported.
        CsvImportUnit unit = (CsvImportUnit) exportJob.getImportUnits().get(0);
        DataSource2 source = unit.getSource();
        // The target is authenticated before the task is built so its server address can appear in
        // the title.
        Connection3 connection = ConnectionManager.getInstance().authenticate(
                connectionRegistry.find(unit.getTarget().getConnectionId()),
                (Shell) shellSupplier.get(),
                forceExecution
        );
        String collection = unit.getTarget().getTargetCollection();
        String database = unit.getTarget().getTargetDatabase();
        ImportConflictMode conflictMode = unit.getTarget().getInsertionMode();
        MaskingTab maskingTab = unit.getTarget().getDataMaskingUnit().getConfiguration();
        Function<String, Void> onFinishHandler = message -> {
            onFinish.run();
            return null;
        };
        Consumer<Throwable> onErrorHandler = e -> onFinishHandler.apply(ErrorFactory.describe("", e));

        // The title names the CSV source and the target database.collection@address, using n/a for
        // the address when authentication failed.
        ProgressTask task = taskManager
                .newTask()
                .withParent(parent)
                .onFinish(onFinishHandler)
                .onError(onErrorHandler)
                .title("Import from CSV:" + source + " \u2192 " + database + "." + collection + "@"
                        + (connection == null ? "n/a" : connection.getServerAddress()))
                .withFlags(ADD_PROGRESS_AT_END, SHOW_PROGRESS_PERCENTAGE_ONLY)
                .withDescription("Importing documents")
                .withCancelable(true)
                .build();

        // Same early failure as the other imports: the finish callback runs, the error is logged
        // and the task is failed through reportFailure.
        if (connection == null) {
            Exception e = new Exception("Authentication failed");
            onErrorHandler.accept(e);
            Logger.warn(e);
            reportFailure(task, e.getMessage(), e);
            return;
        }

        ConnectionRef connRef = ConnectionRefFactory.create(connection, transferOptions.getExecutor());
        ImportSession sink = new ImportSession(connRef, database, collection, conflictMode);
        List maskingRules = new ArrayList<>();
        boolean masked = false;
        // Masking is applied only when the flag is on and a configuration exists; masked also
        // decides whether the document limit applies.
        if (FeatureFlags.isMaskingEnabled() && maskingTab != null) {
            maskingRules = maskingTab.getRules();
            masked = maskingTab.getMaskCount() > 0;
        }

        // FileImporter can throw IOException while it is being built; that case is reported as
        // "File not found" and nothing is submitted.
        FileImporter importer;
        try {
            importer = new FileImporter(
                    source,
                    unit.getFormatOptions(),
                    masked && FeatureFlags.isLimited() ? FeatureFlags.documentLimit : -1
            );
        } catch (IOException e) {
            Logger.warn(e);
            reportFailure(task, "File not found", e);
            return;
        }
        // The finished importer reads the CSV through its format options, and the masking wrapper
        // writes into the import session.
        runImportTask(
                new ImportTask(importer, MaskingTransformer.wrap(sink, maskingRules, null).build().getSink()),
                task
        );
    }

    public void importFromJson(
            ExportJob exportJob,
            Runnable onFinish,
            TransferOptions transferOptions,
            ProgressTask parent,
            boolean forceExecution
    ) {
        // Unlike the single-unit paths, every JSON unit of the job is imported. An empty list
        // returns before any task is built or any connection authenticated.
        List units = exportJob.getImportUnits();
        if (units.isEmpty()) {
            return;
        }

        // All units share the first unit's target connection and the single ConnectionRef created
        // from it below.
        Connection3 connection = ConnectionManager.getInstance().authenticate(
                connectionRegistry.find(((ImportUnit) units.get(0)).getTarget().getConnectionId()),
                (Shell) shellSupplier.get(),
                forceExecution
        );
        Function<String, Void> onFinishHandler = message -> {
            onFinish.run();
            return null;
        };
        Consumer<Throwable> onErrorHandler = e -> onFinishHandler.apply(ErrorFactory.describe("", e));

        // The per-file tasks become children of this task, which counts finished children and
        // shows its progress in the title.
        ProgressTask task = taskManager
                .newTask()
                .withParent(parent)
                .onFinish(onFinishHandler)
                .onError(onErrorHandler)
                .title("Import JSON")
                .withFlags(PROGRESS_IN_TITLE, NO_DONE_MESSAGE_IN_DESCRIPTION, PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                .withDescription(String.format("Target: %s", connection == null ? "n/a" : connection.getName()))
                .withCancelable(true)
                .build();

        if (connection == null) {
            Exception e = new Exception("Authentication failed");
            onErrorHandler.accept(e);
            Logger.warn(e);
            reportFailure(task, e.getMessage(), e);
            return;
        }

        ConnectionRef connRef = ConnectionRefFactory.create(connection, transferOptions.getExecutor());
        // A failure while logging usage is only logged at debug level and never stops the import.
        try {
            UsageTracker.INSTANCE.logExecutedImport(ExportFormat.JSON_MONGO_SHELL.toString(), false);
        } catch (Exception e) {
            Logger.debug(e, "Error attempting to log executed import.");
        }

        // Units of other types in the job are skipped here.
        for (ImportUnit unit : (List<ImportUnit>) units) {
            if (unit instanceof JsonImportUnit) {
                importJsonUnit(connRef, task, (JsonImportUnit) unit);
            }
        }
    }

    /**
     * Returns the handles of the tasks it starts. With validation, the import handle is added only
     * when validation finishes, so the returned list may not contain it yet.
     */
    private List importJsonUnit(ConnectionRef connRef, ProgressTask parent, JsonImportUnit unit) {
        List handles = new ArrayList<>();
        DataSource2 source = unit.getSource();
        String collection = unit.getTarget().getTargetCollection();
        String database = unit.getTarget().getTargetDatabase();
        ImportConflictMode conflictMode = unit.getTarget().getInsertionMode();
        MaskingTab maskingTab = unit.getTarget().getDataMaskingUnit().getConfiguration();

        // Validation runs only for file sources whose unit asks for it. Other sources, and files
        // without validation, are imported directly in the else branch.
        if (source instanceof FileDataSource && unit.shouldValidate()) {
            // Validate the file first, then import it once validation has finished
            String path = ((FileDataSource) source).getPath().toString();
            // Groups the validation step and the import step of one file, counting them as
            // finished children.
            ProgressTask fileTask = taskManager
                    .newTask()
                    .withParent(parent)
                    .title(path + " \u2192 " + database + "." + collection)
                    .withFlags(ADD_PROGRESS_AT_END, PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                    .withCancelable(true)
                    .build();
            ProgressTask validationTask = taskManager
                    .newTask()
                    .withParent(fileTask)
                    .title("Validating JSON file -")
                    .withFlags(PROGRESS_IN_TITLE, SHOW_PROGRESS_PERCENTAGE_ONLY)
                    .withCancelable(true)
                    .build();
            ProgressTask importingTask = taskManager
                    .newTask()
                    .withParent(fileTask)
                    .title("Importing documents -")
                    .withFlags(PROGRESS_IN_TITLE, SHOW_PROGRESS_PERCENTAGE_ONLY)
                    .withCancelable(true)
                    .build();

            // The import is started from the validation task's finish callback, so it runs only
            // once validation has reported success.
            validationTask.addOnFinish(message -> {
                TaskHandle importHandle = runImportTask(
                        ImportStepFactory.createMasked(source, connRef, database, collection, conflictMode, maskingTab),
                        importingTask
                );
                // The import handle is attached to both the import step and the enclosing file
                // task, and recorded in the handle list.
                importingTask.attach(importHandle);
                fileTask.attach(importHandle);
                handles.add(importHandle);
                return null;
            });
            // A failure in either step cancels the whole file task through the task factory.
            validationTask.addOnError(e -> taskManager.cancelTask(fileTask));
            importingTask.addOnError(e -> taskManager.cancelTask(fileTask));

            // importFile runs the check on the task executor and reports into validationTask,
            // whose finish starts the import above.
            TaskHandle validationHandle = importFile(path, validationTask);
            validationTask.attach(validationHandle);
            fileTask.attach(validationHandle);
            handles.add(validationHandle);
        } else {
            // Direct import: one cancelable task whose progress is shown as a percentage only.
            ProgressTask task = taskManager
                    .newTask()
                    .withParent(parent)
                    .title(source + " \u2192 " + database + "." + collection)
                    .withFlags(ADD_PROGRESS_AT_END, SHOW_PROGRESS_PERCENTAGE_ONLY)
                    .withDescription("Importing documents")
                    .withCancelable(true)
                    .build();
            TaskHandle handle = runImportTask(
                    ImportStepFactory.createMasked(source, connRef, database, collection, conflictMode, maskingTab),
                    task
            );
            task.attach(handle);
            handles.add(handle);
        }
        return handles;
    }

    public void importFromBson(
            ExportJob exportJob,
            Runnable onFinish,
            TransferOptions transferOptions,
            ProgressTask parent,
            boolean forceExecution
    ) {
        // Only the first unit's target connection is authenticated; every BSON unit in the job is
        // restored through it.
        UUID connectionId = ((ImportUnit) exportJob.getImportUnits().get(0)).getTarget().getConnectionId();
        Function<String, Void> onFinishHandler = message -> {
            onFinish.run();
            return null;
        };
        Consumer<Throwable> onErrorHandler = e -> onFinishHandler.apply(ErrorFactory.describe("", e));
        Connection3 connection = ConnectionManager.getInstance().authenticate(
                connectionRegistry.find(connectionId),
                (Shell) shellSupplier.get(),
                forceExecution
        );

        ProgressTask task = taskManager
                .newTask()
                .withParent(parent)
                .onFinish(onFinishHandler)
                .onError(onErrorHandler)
                .title("BSON Import")
                .withFlags(PROGRESS_IN_TITLE, NO_DONE_MESSAGE_IN_DESCRIPTION, PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                .withDescription(String.format("Target: %s", connection == null ? "n/a" : connection.getName()))
                .withCancelable(true)
                .build();

        if (connection == null) {
            Exception e = new Exception("Authentication failed");
            onErrorHandler.accept(e);
            Logger.warn(e);
            reportFailure(task, e.getMessage(), e);
            return;
        }

        // The supplier is built from the configured binary directory. It may yield null, which
        // importBsonArchives turns into a failure of the whole task.
        Supplier<MongoRestorer> restorer = new BsonRestoreSupplier(transferOptions.getBinaryDir())
                .create((Shell) shellSupplier.get(), connection);
        try {
            // Usage logging errors are only logged at debug level, just as in the JSON path.
            UsageTracker.INSTANCE.logExecutedImport(ExportFormat.BSON_ARCHIVE.toString(), false);
        } catch (Exception e) {
            Logger.debug(e, "Error attempting to log executed import.");
        }
        importBsonArchives(connection, restorer, task, exportJob);
    }

    public void importCollection(
            ExportJob exportJob,
            Runnable onFinish,
            TransferOptions transferOptions,
            ProgressTask parent,
            boolean forceExecution
    ) {
        // Only the first unit of the job is imported.
        CollectionImportUnit unit = (CollectionImportUnit) exportJob.getImportUnits().get(0);
        CollectionSource collectionSource = unit.getSource();
        String collection = unit.getTarget().getTargetCollection();
        String database = unit.getTarget().getTargetDatabase();
        ImportConflictMode conflictMode = unit.getTarget().getInsertionMode();
        // Source and target are authenticated separately, before the title is built, so both
        // server addresses can appear in it.
        Connection3 sourceConnection = ConnectionManager.getInstance().authenticate(
                connectionRegistry.find(unit.getSource().getConnectionId()),
                (Shell) shellSupplier.get(),
                forceExecution
        );
        Connection3 targetConnection = ConnectionManager.getInstance().authenticate(
                connectionRegistry.find(unit.getTarget().getConnectionId()),
                (Shell) shellSupplier.get(),
                forceExecution
        );
        Function<String, Void> onFinishHandler = message -> {
            onFinish.run();
            return null;
        };
        Consumer<Throwable> onErrorHandler = e -> onFinishHandler.apply(ErrorFactory.describe("", e));
        String title = "Import collection: " + collectionSource.getDatabaseName() + "."
                + collectionSource.getCollectionName() + "@"
                + (sourceConnection == null ? "n/a" : sourceConnection.getServerAddress()) + " \u2192 "
                + database + "." + collection + "@"
                + (targetConnection == null ? "n/a" : targetConnection.getServerAddress());

        ProgressTask task = taskManager
                .newTask()
                .withParent(parent)
                .onFinish(onFinishHandler)
                .onError(onErrorHandler)
                .title(title)
                .withFlags(ADD_PROGRESS_AT_END, SHOW_PROGRESS_PERCENTAGE_ONLY)
                .withDescription("Importing documents")
                .withCancelable(true)
                .build();

        // Both connections must authenticate. If either is null, the method skips this block and
        // reports the failure below.
        if (sourceConnection != null && targetConnection != null) {
            ConnectionRef sourceRef = ConnectionRefFactory.create(sourceConnection, transferOptions.getExecutor());
            ConnectionRef targetRef = ConnectionRefFactory.create(targetConnection, transferOptions.getExecutor());
            ImportSession sink = new ImportSession(targetRef, database, collection, conflictMode);
            List maskingRules = new ArrayList<>();
            boolean masked = false;
            MaskingTab maskingTab = unit.getTarget().getDataMaskingUnit().getConfiguration();
            if (FeatureFlags.isMaskingEnabled() && maskingTab != null) {
                maskingRules = maskingTab.getRules();
                masked = maskingTab.getMaskCount() > 0;
            }
            // The importer reads the source collection through a find query on the source database
            // and collection names.
            MongoImporter importer = new MongoImporter(
                    sourceRef,
                    FindQuery.create(null, collectionSource.getDatabaseName(), collectionSource.getCollectionName()),
                    true,
                    true
            );
            // The limit is set on the importer's query after construction, under the same
            // mask-and-limited-flag condition that the other paths pass as a constructor argument.
            if (masked && FeatureFlags.isLimited()) {
                ((FindQuery) importer.query).setLimit(FeatureFlags.documentLimit);
            }
            task.attach(runImportTask(
                    new ImportTask(importer, MaskingTransformer.wrap(sink, maskingRules, null).build().getSink()),
                    task
            ));
            return;
        }

        // Reached when either connection failed to authenticate; a single "Authentication failed"
        // is reported for both cases.
        Exception e = new Exception("Authentication failed");
        onErrorHandler.accept(e);
        Logger.warn(e);
        reportFailure(task, e.getMessage(), e);
    }

    /**
     * The failure is raised from a submitted task, not inline, so it goes through the executor,
     * tracker and monitor like a real run. begin is called before fail so the task has started
     * when it fails.
     */
    private void reportFailure(ProgressTask task, String message, Throwable e) {
        submitTask(AsyncTask.wrap(() -> {
            task.begin();
            task.fail(message, e);
        }), new TaskHandle(), task);
    }

    /**
     * Wraps the sink so that the incremental field of every written document is recorded.
     */
    private CallbackSink withDocumentCallback(ExportUnit unit, ImportSinkSource sink) {
        // For each document written, the field named by the unit's title is looked up. Documents
        // without it register nothing, and those with it register the field under the unit id and
        // title.
        return new CallbackSink(sink, (Consumer<DocumentRecord>) document -> {
            DocumentField2 field = document.getField(unit.getTitle());
            if (field != null) {
                ImportTaskRegistry.getInstance().register(unit.getId(), unit.getTitle(), field);
            }
        });
    }

    /**
     * Build a pipeline of export operations
     *
     * @param settings - Export settings of the originating request
     * @param unit     - The export unit to collect sources for
     */
    private List buildExportItems(
            ExportSettings settings,
            ExportUnit unit,
            ConnectionRef container,
            TransferOptions transferOptions
    ) throws Exception {
        // A raw list of ExportResult. It stays empty for BSON and unsupported units, which
        // exportUnit then reports as a missing source.
        List items = new ArrayList();

        MaskingTab maskingTab = unit.getDataMaskingUnit().getConfiguration();
        // Returns raw Pair records of a key, which is a relative name or empty, and a
        // DocumentSource. Masking is requested only when the unit has a configuration with a
        // non-zero mask count and masking is enabled on the unit.
        List result = unit.export(
                container,
                settings,
                (maskingTab != null && maskingTab.getMaskCount() != 0) && unit.isDataMaskingEnabled(),
                true
        );
        // Collection targets: every record gets a new sink from a fresh connector, so records
        // never share a writer.
        if (unit instanceof CollectionExportUnit) {
            for (Object record : result) {
                DocumentSource docSource = (DocumentSource) ((Pair) record).getSecond();
                ImportSinkSource sink = ((CollectionExportUnit) unit)
                        .createSink(new DefaultToolFactory().createConnector());

                // Sinks are wrapped for document tracking only for enabled units, the same
                // condition runExport checks against the licence.
                if(unit.isEnabled()) {
                    sink = withDocumentCallback(unit, sink);
                }

                items.add(new ExportResult(
                                unit.getFormat().getDescriptionTitle(),
                                docSource,
                                sink
                        )
                );
            }
        } else if (unit instanceof FileExportUnit) {
            // When the target container is a file location, each record gets its own file below
            // it; otherwise every record writes to the unit's target selection.
            DataSource2 rootSelection = unit.getTarget().getContainerSelection();
            if(rootSelection instanceof FileDataSource) {
                for (Object record : result) {
                    String key = (String) ((Pair) record).getFirst();
                    Path rootPath = ((FileDataSource) rootSelection).getPath();
                    // Example: root out, key orders and extension .json give out/orders.json. An
                    // empty or null key writes to the root path itself.
                    Path path = Strings.isNullOrEmpty(key)
                            ? rootPath
                            : java.nio.file.Paths.get(rootPath.toString(), ((Pair) record).getFirst() + unit.getFileExtension());
                    // exportToPath may adjust the computed path; the adjusted path is the one the
                    // sink writes and the result reports.
                    Path finalPath = unit.exportToPath(path);
                    // For keyed records, the path consumers are told about the root path, passed
                    // through exportToPath, rather than the per-record file; this happens once per
                    // keyed record.
                    if(!Strings.isNullOrEmpty(key)) {
                        unit.notifyPathConsumers(unit.exportToPath(rootPath));
                    }
                    ImportSinkSource sink = ((FileExportUnit) unit)
                            .runExport(
                                    new ExportSelection(FileDataSource.fromPath(finalPath)),
                                    new DefaultIOResolver()
                            );

                    if(unit.isEnabled()) {
                        sink = withDocumentCallback(unit, sink);
                    }
                    items.add(new ExportResult(
                                    unit.getFormat().getDescriptionTitle(),
                                    (DocumentSource) ((Pair) record).getSecond(),
                                    sink,
                                    finalPath
                            )
                    );
                }
            } else {
                // Each record gets a separate sink, each built on the same target selection.
                for (Object record : result) {
                    ImportSinkSource sink = ((FileExportUnit) unit)
                            .runExport(
                                    unit.getTarget(),
                                    new DefaultIOResolver()
                            );

                    if(unit.isEnabled()) {
                        sink = withDocumentCallback(unit, sink);
                    }
                    items.add(new ExportResult(
                                    unit.getFormat().getDescriptionTitle(),
                                    (DocumentSource) ((Pair) record).getSecond(),
                                    sink
                            )
                    );
                }
            }
        } else if (unit instanceof BsonExportUnit) {
            // runExport sends BSON units to exportFromSingleSource, so this branch only logs and
            // adds no results.
            Logger.error("Shouldn\'t receive a BSONExportUnit at this point");
        } else if (unit instanceof DocumentExportUnit) {
            // Same path layout as the file branch, but the sink comes from exportToFile on the
            // document unit.
            DocumentExportUnit docExportUnit = (DocumentExportUnit) unit;
            DataSource2 rootSelection = unit.getTarget().getContainerSelection();
            if(rootSelection instanceof FileDataSource) {
                FileDataSource fileDS = (FileDataSource) rootSelection;
                for (Object record : result) {
                    String relativePath = (String) ((Pair) record).getFirst();
                    DocumentSource rs = (DocumentSource) ((Pair) record).getSecond();
                    Path rootPath = fileDS.getPath();
                    Path locationPath = Strings.isNullOrEmpty(relativePath)
                            ? rootPath
                            : Paths.get(rootPath.toString(), relativePath + unit.getFileExtension());
                    Path path = unit.exportToPath(locationPath);
                    if(!Strings.isNullOrEmpty(relativePath)) {
                        unit.notifyPathConsumers(unit.exportToPath(rootPath));
                    }

                    ImportSinkSource sink = docExportUnit.exportToFile(path);

                    if(unit.isEnabled()) {
                        sink = withDocumentCallback(unit, sink);
                    }
                    items.add(new ExportResult(
                                    unit.getFormat().getDescriptionTitle(),
                                    rs,
                                    sink,
                                    path
                            )
                    );
                }
            } else {
                // A document unit whose target is not a file location adds no results, which
                // exportUnit then reports as a failed export.
                Logger.error("Unsupported export unit: " + unit);
            }

        } else {
            Logger.error("Unsupported export unit: " + unit);
        }

        return items;
    }

    /**
     * Import from BSON archives.
     *
     * @param connection           - The target connection
     * @param reference            - Supplies the mongorestore tool
     * @param backgroundOperations - The parent task
     * @param job                  - The import job holding the BSON import units
     */
    private List importBsonArchives(
            Connection3 connection,
            Supplier<MongoRestorer> reference,
            ProgressTask backgroundOperations,
            ExportJob job
    ) {
        // Collects one handle per submitted restore step; the list is returned read-only.
        List destroyables = new ArrayList();

        // A list of operations that can be cancelled from the UI
        List<StepCancelHandler> steps = new ArrayList<>();
        // One unit asking to stop on error turns the mode on for the whole job, because the
        // handler below is shared by all units.
        boolean stopOnError = false;
        for (ImportUnit unit : (List<ImportUnit>) job.getImportUnits()) {
            if (unit instanceof BsonImportUnit) {
                if (((BsonImportUnit) unit).getOptions().isStopOnError()) {
                    stopOnError = true;
                }
            }
        }

        final boolean userWantsToStopOnError = stopOnError;
        // Shared by the job root, database and collection tasks: it fails the job root and aborts
        // every step in the list. Steps added after this lambda was created are aborted too, so
        // one failure stops all restores.
        final Consumer<Throwable> restoreExceptionHandler = e -> {
            String message;
            if (userWantsToStopOnError) {
                Logger.debug("--stopOnError: {0}", e);
                message = "--stopOnError";
            } else {
                Logger.debug("Failed to operate bson import. Possibly due to unspoorted mongoRestore usage.");
                message = "Failed to operate bson import";
            }
            backgroundOperations.fail(message, e);
            steps.forEach(StepCancelHandler::abort);

        };

        // Fetched once; the command of every unit is created from this restorer.
        MongoRestorer mongoRestore = reference.get();

        // With no restorer, the handler fails the job root; the steps list is still empty, so
        // nothing is aborted.
        if (mongoRestore == null) {
            final String lastResortError = "Cannot use mongoRestore for import from BSON. Aborting import operation.";
            Logger.error(lastResortError);
            restoreExceptionHandler.accept(new IllegalStateException(lastResortError));
            return Collections.emptyList();
        }


        // Root ProgressTasks per database
        Map<String, ProgressTask> tasks = new LazyTaskMap<>((dbName) -> taskManager.newTask()
                                                                                   .withParent(backgroundOperations)
                                                                                   .onError(restoreExceptionHandler)
                                                                                   .title(dbName)
                                                                                   .withFlags(PROGRESS_IN_TITLE,
                                                                                              NO_DONE_MESSAGE_IN_DESCRIPTION,
                                                                                              PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                                                                                   .withCancelable(true)
                                                                                   .build());

        /*
            For each database to be imported
         */
        for (ImportUnit unit : (List<ImportUnit>) job.getImportUnits()) {
            // Non-BSON units are skipped, though any of them would still have been read for the
            // stop-on-error flag above.
            if (!(unit instanceof BsonImportUnit)) continue;

            BsonImportUnit bsonUnit = (BsonImportUnit) unit;
            // A command is created per unit from the shared restorer and the target connection.
            final RestoreCommand cmdBuilder = mongoRestore.createRunner(connection);
            cmdBuilder.setNamespace(bsonUnit.getOptions().getNamespace());
            // The unit's own options (--db, --archive, --gzip...) go to the tool as they are; the
            // namespace is already set above.
            for (CommandOption option : bsonUnit.getOptions().getOptions()) {
                // Only the option whose name equals the namespace-include flag is skipped, since
                // setNamespace already supplied the namespace.
                if (!MongoToolOption.NS_INCLUDE.getFlag().equals(option.getName())) {
                    cmdBuilder.addOption(option);
                }
            }

            // For archive units no source path is set here; every other unit passes its source as
            // a string.
            if (!bsonUnit.getOptions().isArchive()) {
                cmdBuilder.setSource(bsonUnit.getSource().toString());
            }

            /*
            Used to report progress for each individual collection processed within the database
            for which mongoRestore was called for a single time.
            */
            Map<String, ProgressTask> intermediaryMap = new HashMap<>();
            // Builds one collection task per distinct target database.collection. Duplicate keys
            // from ImportStep.qualify keep the first task and are only logged.
            for (FormatOption descriptor : (List<FormatOption>) bsonUnit.getDescriptors()) {
                String key = ImportStep.qualify(descriptor.getDatabase(), descriptor.getCollection());
                if (intermediaryMap.containsKey(key)) {
                    Logger.warn("Background operations map already contains key {0}", key);
                    continue;
                }

                // Each collection task sits under its database task, taken lazily from the tasks
                // map. Its description shows the source namespace and the namespace it is imported
                // as.
                intermediaryMap.put(
                        key,
                        taskManager.newTask()
                                   .withParent(tasks.get(descriptor.getDatabase()))
                                   .onError(restoreExceptionHandler)
                                   .title(descriptor.getCollection())
                                   .withFlags(PROGRESS_IN_TITLE,
                                              NO_DONE_MESSAGE_IN_DESCRIPTION)
                                   .withDescription("Importing " + descriptor.getSourceDatabase() + "." + descriptor
                                           .getSourceCollection() + "  as  " + descriptor.getDatabase() + "." + descriptor
                                           .getCollection())
                                   .withCancelable(true)
                                   .build()
                );
            }

            //  Parent context per database
            ProgressTask root;
            // Picks the parent for this unit's step. Single-file and archive dumps report directly
            // under the job root, dumps with hasBom under their database task, and all others
            // under the task of their own database.collection.
            if ((bsonUnit.getOptions().isSingleFile() || bsonUnit.getOptions().isArchive())) {
                //  References same/root task
                root = backgroundOperations;
            } else {
                if (bsonUnit.getOptions()
                            .hasBom()) {
                    root = tasks.get(bsonUnit.getOptions()
                                             .getDatabaseName());
                } else {
                    String key = ImportStep.qualify(
                            bsonUnit.getOptions()
                                    .getDatabaseName(),
                            bsonUnit.getOptions()
                                    .getCollectionName()
                    );
                    // Normally true, since the descriptors above created the entry; otherwise a
                    // warning is logged and the job root is used.
                    if (intermediaryMap.containsKey(key)) {
                        root = intermediaryMap.get(key);
                    } else {
                        // At this point task tied to intermediateMap
                        // should have been created and root should already
                        // be set. Default to backgroundOperations if not for whatever reason
                        Logger.warn("Unexpected: database.collection not found in backgroundOperationsMap. Compensating");
                        root = backgroundOperations;
                    }
                }
            }

            // Seeded with this unit's collection tasks. A name looked up that is not in the map
            // gets a new indeterminate task under root, titled by ImportStep.toDisplayName.
            @SuppressWarnings("unchecked")
            Map<String, ProgressTask> collectionMap = new LazyTaskMap<>(intermediaryMap,
                                                                        (name) -> taskManager.newTask()
                                                                                             .withParent(root)
                                                                                             .onError(
                                                                                                     restoreExceptionHandler)
                                                                                             .title(ImportStep.toDisplayName(
                                                                                                     name))
                                                                                             .withFlags(
                                                                                                     INDETERMINATE_PROGRESS,
                                                                                                     NO_DONE_MESSAGE_IN_DESCRIPTION)
                                                                                             .withDescription("")
                                                                                             .build()
            );


            // The step runs the command and reports to root and, by name, to the collection tasks
            // in collectionMap.
            ImportStep restore = new ImportStep(
                    cmdBuilder,
                    root,
                    collectionMap
            );

            steps.add(restore);  //  Save a reference to be used for cancellation

            // The handle is attached to the chosen parent here, and by submitTask to the job root
            // as well.
            TaskHandle handle = new TaskHandle();
            root.attach(handle);

            destroyables.add(handle);

            // Submitted right away, so this loop does not wait for earlier restores before
            // starting the next unit.
            submitTask(restore, handle, backgroundOperations);
        }

        return Collections.unmodifiableList(destroyables);
    }

    /**
     * Submits the task with the handle attached to the progress task.
     */
    public TaskHandle startTask(AsyncTask collectionTask, ProgressTask progressTask) {
        // Unlike runImportTask, no sink is set; the given AsyncTask is submitted as it is.
        TaskHandle handle = new TaskHandle();
        submitTask(collectionTask, handle, progressTask);
        progressTask.attach(handle);
        return handle;
    }

    /**
     * Terminal-stage sink with no message prefix, used by single-pass copies, imports and exports.
     */
    private ImportSinkTask createSink(TaskContext task, TaskHandle handle, CopyMode mode) {
        return createOptionSink(task, handle, true, mode, "");
    }

    /**
     * Terminal-stage sink whose messages carry the given prefix, used to label the passes of
     * two-pass copies.
     */
    private ImportSinkTask createLabeledSink(TaskContext task, TaskHandle handle, CopyMode mode, String message) {
        return createOptionSink(task, handle, true, mode, message);
    }

    private ImportSinkTask createOptionSink(
            TaskContext task,
            TaskHandle handle,
            boolean terminalStage,
            CopyMode mode,
            String message
    ) {
        // terminalStage is passed through unchanged; runExportJob is the only caller that can set
        // it to false.
        return new ProgressSink(this, task, handle, mode, terminalStage, message);
    }

    /**
     * Format number with digit separators
     *
     * @param val
     * @return String
     */
    final String formatNumber(long val) {
        // Always uses US grouping, whatever the user's locale: 1234567 becomes "1,234,567". The
        // method is package-private, so it can be reached by classes in this package, such as
        // sinks given this service.
        final NumberFormat fmtero = NumberFormat.getNumberInstance(Locale.US);
        return fmtero.format(val);
    }

    public ImportTaskWrapper copyCollection(TaskContext task, ConnectionSettings settings) {
        // One pass straight into the target name with the settings' clash mode; the replace flag
        // is true only for REPLACE_TARGET.
        ImportTask importTask = ImportTaskFactory.create(
                settings.getSourceConnection(),
                settings.getSourceDatabase()
                        .getName(),
                settings.getSourceCollection()
                        .getName(),
                settings.getTargetConnection(),
                settings.getTargetDatabase()
                        .getName(),
                settings.getTargetName(),
                settings.getCopyMode() == REPLACE_TARGET,
                settings.getClashMode(),
                settings.isIncludeData(),
                settings.isIncludeIndexes()
        );

        TaskHandle handle = new TaskHandle();
        // The sink reports through the same handle that the wrapper is submitted with.
        importTask.setSink(this.createSink(task, handle, CopyMode.COPY));

        // Returns the wrapper, so the caller holds both the copy task and its handle.
        ImportTaskWrapper wrapper = new ImportTaskWrapper(importTask, handle);
        submitTask(wrapper, handle, task);

        return wrapper;
    }

    public TaskHandle runCollectionCopy(TaskContext task, ConnectionSettings settings) {
        TaskHandle handle = new TaskHandle();

        // Same single-pass copy as copyCollection, but the task is submitted directly and only its
        // handle is returned.
        ImportSinkTask sink = this.createSink(task, handle, CopyMode.COPY);

        ImportTask importTask = ImportTaskFactory.create(
                settings.getSourceConnection(),
                settings.getSourceDatabase()
                        .getName(),
                settings.getSourceCollection()
                        .getName(),
                settings.getTargetConnection(),
                settings.getTargetDatabase()
                        .getName(),
                settings.getTargetName(),
                settings.getCopyMode() == REPLACE_TARGET,
                settings.getClashMode(),
                settings.isIncludeData(),
                settings.isIncludeIndexes()
        );
        importTask.setSink(sink);

        this.submitTask(importTask, handle, task);

        return handle;
    }

    public TaskHandle copyCollectionTwoPass(
            TaskContext task,
            ConnectionSettings settings,
            List counters
    ) {
        // The temp name is built once; it is the target of pass one and the source of pass two.
        String tempCollName = buildTempCollectionName(settings.getTargetName());

        TaskHandle handle = new TaskHandle();
        // Pass one writes into the temp collection and drops it first; its labeled sink is wrapped
        // in SourcePassSink.
        ImportSinkTask firstPassSink = this.createDatabaseSink(
                settings.getTargetConnection(),
                settings.getTargetDatabase().getName(),
                tempCollName,
                true,
                new SourcePassSink(
                        this,
                        createLabeledSink(
                                task, handle,
                                CopyMode.COPY,
                                "Pass 1/2 (source \u2192 temp): "
                        )
                )
        );

        // Pass one always uses DROP_EXISTING_COLLECTION for the temp collection; the settings'
        // clash mode applies only in pass two.
        ImportTask firstPassTask = ImportTaskFactory.create(
                settings.getSourceConnection(),
                settings.getSourceDatabase().getName(),
                settings.getSourceCollection().getName(),
                settings.getTargetConnection(),
                settings.getTargetDatabase().getName(),
                tempCollName,
                settings.getCopyMode() == REPLACE_TARGET,
                DROP_EXISTING_COLLECTION,
                settings.isIncludeData(),
                settings.isIncludeIndexes()
        );

        // Pass one is wrapped with the counters and both ON_ABORTED and ON_FAILED; pass two below
        // gets the counters only.
        firstPassTask.setSink(new FailurePolicyTask(firstPassSink, counters, ON_ABORTED, ON_FAILED));

        TaskHandle handle2 = new TaskHandle();
        // This sink is also built on the temp collection, with dropFirst false, so pass two does
        // not drop the data pass one wrote.
        ImportSinkTask secondPassSink = this.createDatabaseSink(
                settings.getTargetConnection(),
                settings.getTargetDatabase().getName(),
                tempCollName,
                false,
                createLabeledSink(
                        task, handle2,
                        CopyMode.COPY,
                        "Pass 2/2 (temp \u2192 target): "
                )
        );


        // Pass two copies the temp collection into the real target on the target connection,
        // applying the settings' clash mode.
        ImportTask secondPassTask = ImportTaskFactory.create(
                settings.getTargetConnection(),
                settings.getTargetDatabase().getName(),
                tempCollName,
                settings.getTargetConnection(),
                settings.getTargetDatabase().getName(),
                settings.getTargetName(),
                settings.getCopyMode() == REPLACE_TARGET,
                settings.getClashMode(),
                settings.isIncludeData(),
                settings.isIncludeIndexes()
        );


        secondPassTask.setSink(new FailurePolicyTask(secondPassSink, counters));

        // The two (handle, task) pairs are given in pass order and run as one composite submitted
        // as a single future.
        CompositeTask composite = new CompositeTask(
                Lists.newArrayList(
                        new Pair(handle, firstPassTask),
                        new Pair(handle2, secondPassTask)
                )
        );
        Future future = ExecutorHolder.taskExecutor.submit(composite);

        // Both handles are tracked against that single composite future.
        TaskTracker.track(Lists.newArrayList(handle, handle2), future, composite);

        composite.bind(task, future);

        // Only the first pass's handle is returned; the second is reachable only through the
        // tracker.
        return handle;
    }

    public TaskHandle transferCollection(
            Connection2 sourceConn,
            String dbName1,
            String collection1,
            TaskContext task,
            Connection2 secondaryConnection,
            String dbName2,
            String collection2,
            ImportConflictMode exportTarget,
            boolean exportFormat,
            boolean copyDocuments,
            boolean copyIndexes
    ) {
        TaskHandle handle = new TaskHandle();
        // Two passes through a temp collection are used when source and target are the same
        // collection on the same connection, the mode is not DROP_EXISTING_COLLECTION and
        // exportFormat is false. Example: copying db.c onto db.c on one connection with any other
        // mode stages through the temp collection; every other case is one pass.
        if (canCopyDirectly(sourceConn, dbName1, collection1, secondaryConnection, dbName2, collection2, exportTarget) && !exportFormat) {
            // Two-pass
            String collection_temp = buildTempCollectionName(collection2);
            // Pass one drops and fills the temp collection. Unlike copyCollectionTwoPass, there is
            // no FailurePolicyTask wrapper here.
            ImportSinkTask firstPunchSink = this.createDatabaseSink(
                    secondaryConnection,
                    dbName2,
                    collection_temp,
                    true,
                    new SourcePassSink(
                            this,
                            createLabeledSink(
                                    task, handle,
                                    CopyMode.COPY,
                                    "Pass 1/2 (source \u2192 temp): "
                            )
                    )
            );

            // exportFormat and the copy flags are forwarded unchanged, while the temp target
            // always uses DROP_EXISTING_COLLECTION.
            ImportTask firstPassTask = ImportTaskFactory.create(
                    sourceConn,
                    dbName1,
                    collection1,
                    secondaryConnection,
                    dbName2,
                    collection_temp,
                    exportFormat,
                    DROP_EXISTING_COLLECTION,
                    copyDocuments,
                    copyIndexes
            );
            firstPassTask.setSink(firstPunchSink);

            TaskHandle secondPassHandle = new TaskHandle();
            ImportSinkTask secondPassSink = this.createDatabaseSink(
                    secondaryConnection,
                    dbName2,
                    collection_temp,
                    false,
                    createLabeledSink(
                            task, secondPassHandle,
                            CopyMode.COPY,
                            "Pass 2/2 (temp \u2192 target): "
                    )
            );

            // Pass two reads the temp collection back into collection2 with the caller's conflict
            // mode, both on the secondary connection.
            ImportTask secondPassTask = ImportTaskFactory.create(
                    secondaryConnection,
                    dbName2,
                    collection_temp,
                    secondaryConnection,
                    dbName2,
                    collection2,
                    exportFormat,
                    exportTarget,
                    copyDocuments,
                    copyIndexes
            );
            secondPassTask.setSink(secondPassSink);

            CompositeTask composite = new CompositeTask(Lists.newArrayList(
                    new Pair(handle, firstPassTask),
                    new Pair(secondPassHandle, secondPassTask)
            ));
            Future future = ExecutorHolder.taskExecutor.submit(composite);

            TaskTracker.track(Lists.newArrayList(handle, secondPassHandle), future, composite);

            composite.bind(task, future);
        } else {
            // Single pass: one terminal sink and one task from source to target with the caller's
            // mode.
            ImportSinkTask sink = this.createSink(task, handle, CopyMode.COPY);

            ImportTask importTask = ImportTaskFactory.create(
                    sourceConn,
                    dbName1,
                    collection1,
                    secondaryConnection,
                    dbName2,
                    collection2,
                    exportFormat,
                    exportTarget,
                    copyDocuments,
                    copyIndexes
            );
            importTask.setSink(sink);

            submitTask(importTask, handle, task);
        }

        return handle;
    }

    /**
     * Reads the file at path s as a FileImportTask whose listener reports into task.
     * importJsonUnit uses it for the validation step.
     */
    public TaskHandle importFile(
            String s,
            TaskContext task
    ) {
        TaskHandle handle = new TaskHandle();

        FileImportTask importTask = new FileImportTask(s);
        importTask.setListener(new ExportProgressListener(this, task, handle));

        // Attached before submitting: a result that comes before the handle is attached is dropped.
        task.attach(handle);
        // Same submit, track and monitor sequence as submitTask, done inline because this task
        // reports through a listener rather than a sink.
        Future future = ExecutorHolder.taskExecutor.submit(importTask);
        TaskTracker.track(handle, future, importTask);
        TaskMonitor.monitor(task, importTask, future, handle);

        return handle;
    }


    /**
     * Attaches the handle before submitting, as submitTask does for every task.
     */
    public TaskHandle runImportTask(ImportTask importTask, TaskContext task) {
        TaskHandle handle = new TaskHandle();
        task.attach(handle);
        // The IMPORT copy mode tells the sink which kind of transfer it reports.
        importTask.setSink(this.createSink(task, handle, CopyMode.IMPORT));

        this.submitTask(importTask, handle, task);

        return handle;
    }

    /**
     * Submits on the task executor through submitTask, which already attaches the handle before
     * submission.
     */
    public TaskHandle runExportTask(ImportTask importTask, TaskContext task) {
        TaskHandle handle = new TaskHandle();

        importTask.setSink(this.createSink(task, handle, CopyMode.EXPORT));

        this.submitTask(importTask, handle, task);
        task.attach(handle);

        return handle;
    }

    public TaskHandle runExportJob(ImportTask importTask, TaskContext task, boolean finalStage) {
        TaskHandle handle = new TaskHandle();

        importTask.setSink(createOptionSink(task, handle, finalStage, CopyMode.EXPORT, ""));

        task.attach(handle);
        // Runs on the export executor, unlike every other submission in this class, which uses the
        // task executor.
        Future future = ExecutorHolder.exportExecutor.submit(importTask);
        TaskTracker.track(handle, future, importTask);
        TaskMonitor.monitor(task, importTask, future, handle);

        return handle;
    }

    /**
     * Used for every submission here except importFile and runExportJob, which repeat these steps
     * inline, the latter on the export executor.
     */
    private void submitTask(AsyncTask asyncTask, TaskHandle handle, TaskContext context) {
        // Attached before submitting: an outcome that comes before the handle is attached is dropped.
        context.attach(handle);
        Future future = ExecutorHolder.taskExecutor.submit(asyncTask);
        // Tracking registers the handle with the future and the task; monitoring ties their
        // outcome back to the context.
        TaskTracker.track(handle, future, asyncTask);
        TaskMonitor.monitor(context, asyncTask, future, handle);
    }

    public static boolean canCopyDirectly(
            Connection2 sourceConn,
            String dbName1,
            String collection1,
            Connection2 secondaryConnection,
            String dbName2,
            String collection2,
            ImportConflictMode exportTarget
    ) {
        // True only for the same collection (same connection by sameAs, equal database and
        // collection names) with a mode other than DROP_EXISTING_COLLECTION. Example: db.c to db.c
        // on one connection with any other mode gives true.
        return isSameCollection(sourceConn, dbName1, collection1, secondaryConnection, dbName2, collection2)
                && exportTarget != ImportConflictMode.DROP_EXISTING_COLLECTION;
    }

    private static boolean isSameCollection(
            Connection2 sourceConn,
            String dbName1,
            String collection1,
            Connection2 secondaryConnection,
            String dbName2,
            String collection2
    ) {
        // Names are compared with equals, so the comparison is case-sensitive, and a null dbName1
        // or collection1 throws.
        return sourceConn.sameAs(secondaryConnection) &&
                dbName1.equals(dbName2) &&
                collection1.equals(collection2);
    }

    private static ImportSinkTask createDatabaseSink(
            Connection2 conn, String database_name, String collectionName, boolean dropFirst, ImportSinkTask wrapWith) {
        // dropFirst is handed to the sink as it is; pass-one sinks set it to true for the temp
        // collection.
        MongoDatabase db = conn.getDatabase(database_name);
        return new CollectionSink(dropFirst, wrapWith, db, collectionName);
    }

    private static String buildTempCollectionName(String collection) {
        // Example: collection orders gives "orders.temp" followed by a fixed label, the current
        // local time to the second and six random digits. Two names made in the same second
        // therefore almost always differ.
        return String.format(
                "%s.temp (Nimbus export @ %s.%s)",
                collection,
                DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(LocalDateTime.now()),
                RandomStringUtils.randomNumeric(6)
        );
    }
}
