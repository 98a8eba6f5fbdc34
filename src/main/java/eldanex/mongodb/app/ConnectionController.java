/*
 * Manages the MongoDB connection tree of the client window. It opens, reuses, reconnects and
 * closes server connections, and it runs the confirm-then-execute flows for databases,
 * collections, views, indexes, validators and GridFS buckets. Each connection this controller
 * shows is stored as a ConnectionNode in the items list, which is also the tree's input, so
 * adding, replacing or removing an entry changes what the tree shows once it is refreshed. Open
 * connections are looked up through the tree wrapper on the UI thread. Server work runs off that
 * thread, through AsyncTasks pairs of a work task and a follow-up task, a CompletableFuture chain,
 * a new thread or the connection manager's futures, and results are passed back to the UI thread
 * before widgets are touched. Before reconnecting, the expanded tree paths are recorded so that
 * replaceConnection can reopen them on the new node.
 */
package eldanex.mongodb.app;

import com.google.common.base.Strings;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.mongodb.DBRef;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.ClusteredIndexOptions;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.InsertOneModel;
import com.mongodb.client.model.ReplaceOneModel;
import com.mongodb.client.model.ReplaceOptions;
import com.mongodb.client.model.WriteModel;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CreateCollectionOptions;
import com.mongodb.client.model.IndexOptions;
import com.mongodb.client.model.TimeSeriesOptions;
import com.mongodb.client.model.ValidationAction;
import com.mongodb.client.model.ValidationLevel;
import com.mongodb.client.model.ValidationOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ConnectionApi;
import t3.eldanex.gui.collection.ValidatorInfo;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingController;
import t3.eldanex.gui.index.tree.IndexModel;
import t3.eldanex.gui.panels.ConnectionPanel;
import t3.eldanex.gui.ssh.credentials.manager.CredentialManager;
import t3.eldanex.gui.scriptrun.ScriptRunner;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.editor.SqlQueryEditor;
import t3.utils.CollationException;
import t3.utils.DbRefInfo;
import t3.utils.EvaluationContext;
import t3.utils.Identifiers;
import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.MongoHelpers;
import t3.utils.NamedThread;
import t3.utils.Plurals;
import t3.utils.TaskRunner;
import t3.utils.accel.ActionIds;
import t3.utils.analytics.UsageTracker;
import t3.utils.concurrent.SharedExecutors;
import app.utils.connman.ConnectSource;
import app.utils.connman.ConnectMode;
import app.utils.connman.ConnectionDialog;
import app.utils.connman.ConnectionProfile;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionRequest;
import app.utils.connman.EditorOrigin;
import app.utils.connman.Connection2;
import app.utils.connman.MongoConnection;
import app.utils.connman.ProgressTask;
import app.utils.connman.ReplicaConnectionException;
import app.utils.connman.SqlConnectionManager;
import t3.utils.connman.servers.ReplicaQuery;
import t3.utils.connman.version.ServerVersion;
import app.utils.docsview.DocsViewControllerMongo;
import app.utils.document.DocumentField;
import app.utils.document.DocumentValue;
import app.utils.document.FieldType;
import t3.utils.environment.Environment;
import app.utils.functions.FunctionStore;
import app.utils.functions.MongoFunctionStore;
import t3.utils.upload.GridFsFileInfo;
import t3.utils.gridfs.GridFsTransferConfig;
import t3.utils.gridfs.TransferLimiter;
import t3.utils.gui.AddDatabaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.install4j.Install4jHelper;
import t3.utils.progress.ProgressJobFactory;
import t3.utils.parsing.JsonParseException;
import t3.utils.mapreduce.MapReduceService;
import t3.utils.mapreduce.MongoMapReduce;
import t3.utils.mongo.BsonConverter;
import app.utils.uuid.DocumentSerializer;
import t3.utils.mongo.json.parser.JsonParser2;
import app.utils.uuid.async.AsyncTasks;
import t3.utils.transfer.ImportExportService;
import t3.utils.online.OnlineClient;
import t3.utils.online.updates.UpdateManager;
import t3.utils.online.updates.UpdateObserver;
import t3.utils.mongousers.UserRoleManager;
import t3.utils.properties.AppSettings;
import t3.utils.settings.connection.ConnectionTreeSettings;
import t3.utils.sqlexport.SqlExporter;
import t3.utils.transfers.gridfs.GridFsTransferManager;
import t3.utils.tree.CollectionInfo;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ConnectionNode2;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.EntryNode;
import t3.utils.tree.IndexInfo;
import t3.utils.tree.IndexNode;
import t3.utils.tree.NamespaceNode;
import t3.utils.tree.ViewNode;
import t3.utils.ui.UiExecutor;
import t3.utils.session.SessionContext;

public class ConnectionController implements ConnectionApi, SessionContext {
	/**
	 * Raw list handed to setTreeInput in the constructor, so it is the tree's model. It holds
	 * ConnectionNode entries, which indexOfConnection and getConnectionItems filter for, and
	 * replaceConnection keeps a replaced node at the same position in it.
	 */
	private final List items = new ArrayList<>();
    final AppWindow appWindow;

    private final ConnectionManager connectionManager = ConnectionManager.getInstance();
    private final SqlConnectionManager sqlConnectionManager = SqlConnectionManager.getInstance();
    /**
     * Shared parser used by parseDocument. applyStorageOptions builds its own, because it is
     * static and cannot reach this field.
     */
    private final JsonParser2 jsonParser = new JsonParser2();
    private final DocsViewControllerMongo docsView;
    private final GridFsTransferManager gridFsTransfers = new GridFsTransferManager();
    private final UserRoleManager userRoleManager = new UserRoleManager();
    private final ProgressJobFactory jobFactory;
    private final ImportExportService importExportService;
    private final SqlExporter sqlExporter;
    private final DataMaskingController dataMaskingController;
    private final ConnectionPanel connectionPanel;
    private final ScriptRunner scriptRunner;
    private final FunctionStore functionStore = new MongoFunctionStore();
    private final MapReduceService mapReduceService = new MongoMapReduce();
    /**
     * Cached pool used to close connections away from the calling thread, both from disconnect and
     * from dispose. dispose shuts it down and waits at most five seconds for the submitted closes.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Ids of connections waiting to be reopened, kept through the four methods near the end of the
     * class. Because it is a set, adding the same id twice leaves one entry.
     */
    private final Set<UUID> pendingConnectionIds = new HashSet<>();
    /**
     * Stays null when Environment reports offline mode, because the constructor creates the client
     * only otherwise.
     */
    private OnlineClient onlineClient = null;

    /**
     * Order matters here. The window gets this controller and the items list first; jobFactory is
     * read before the import/export, SQL export, connection panel and script services that take it
     * are built; the credential manager is initialised before the import/export service is given
     * the connection registry. The services receive AppWindow::getShell rather than a shell, so
     * each asks for the current shell when it needs one. The splash screen is hidden last, once
     * every service exists.
     */
    public ConnectionController(AppWindow appWindow) {
        this.appWindow = appWindow;
        appWindow.setMongoActions(this);
        appWindow.setTreeInput(items);

        jobFactory = appWindow.getDataContext();
        initCredentialManager();
        importExportService = new ImportExportService(jobFactory,
                ConnectionManager.getInstance().getRegistry(), AppWindow::getShell);
        sqlExporter = new SqlExporter(jobFactory, importExportService, AppWindow::getShell);
        dataMaskingController = new DataMaskingController(AppWindow::getShell);
        connectionPanel = new ConnectionPanel(jobFactory, ConnectionManager.getInstance(), AppWindow::getShell);
        scriptRunner = new ScriptRunner(jobFactory, AppWindow::getShell);
        docsView = new DocsViewControllerMongo(importExportService);
        if (!Environment.isOffline()) {
            onlineClient = new OnlineClient(appWindow.getOnlineSettings());
        }
        UpdateManager.getInstance().addObserver(new UpdateObserver(appWindow));
        Install4jHelper.hideSplashScreen();
	}

    /**
     * Copies the dialog's storage choices into the create options, which the caller then creates
     * the collection with. The capped flag is always set, but size and document limits are applied
     * only when the collection is capped and the value is positive, so 0 leaves a limit unset. For
     * example, capped with 1048576 bytes and 0 documents sets sizeInBytes only.
     */
    private static void applyStorageOptions(CreateCollectionOptions options, String storageEngineOptions,
                                             boolean cappedCollection, long maxCollectionSize, long maxDocuments,
                                             boolean timeseriesEnabled, long retention, TimeSeriesOptions tso)
            throws JsonParseException {
        options.capped(cappedCollection);
        if (cappedCollection) {
            if (maxCollectionSize > 0) {
                options.sizeInBytes(maxCollectionSize);
            }
            if (maxDocuments > 0) {
                options.maxDocuments(maxDocuments);
            }
        }
        // The storage engine text is parsed as JSON. A document that parses to empty is ignored,
        // while a parse failure leaves as a JsonParseException, which createCollection turns into
        // an error message.
        if (!Strings.isNullOrEmpty(storageEngineOptions)) {
            Document doc = new JsonParser2().parseDocument(storageEngineOptions, false, false);
            if (!doc.isEmpty()) {
                options.storageEngineOptions(doc);
            }
        }
        // Time-series options and expiry go together. The retention is taken as seconds, so 86400
        // makes documents expire after one day.
        if (timeseriesEnabled) {
            options.timeSeriesOptions(tso);
            options.expireAfter(retention, TimeUnit.SECONDS);
        }
    }

    /**
     * Adds a validator only when one is given and its document is not empty. The level and action
     * strings are converted through the driver's ValidationLevel and ValidationAction fromString
     * lookups, so they must match those enum names.
     */
    private static void applyValidation(CreateCollectionOptions options, ValidatorInfo validatorInfo) {
        if (validatorInfo == null) {
            return;
        }
        Document validation = Document.parse(validatorInfo.validator.toJson());
        if (validatorInfo.validator.isEmpty()) {
            return;
        }
        ValidationOptions valOptions = new ValidationOptions();
        valOptions.validator(validation);
        valOptions.validationLevel(ValidationLevel.fromString(validatorInfo.validationLevel));
        valOptions.validationAction(ValidationAction.fromString(validatorInfo.validationAction));
        options.validationOptions(valOptions);
    }

	/**
	 * Reads a command reply. For example, {ok: 1.0} gives false, while {ok: 0.0} or a reply
	 * without an ok key gives true.
	 */
	public static boolean isNotOk(final Document status) {
		return !status.containsKey("ok") || status.getDouble("ok") != 1.0;
	}

	/**
	 * Finds the position of the node for this exact connection object, compared by identity rather
	 * than equals. Entries that are not ConnectionNodes are skipped, and -1 means the connection
	 * is not listed, which disconnect and replaceConnection treat as nothing to do.
	 */
	private int indexOfConnection(MongoConnection connection) {
		int index = 0;
		for (int cnt = items.size(); index < cnt; ++index) {
			Object item = items.get(index);
			if (item instanceof ConnectionNode && ((ConnectionNode) item).getConnection() == connection) {
				return index;
			}
		}
		return -1;
	}

	/**
	 * Counts every entry of items, not only ConnectionNodes.
	 */
	public int getConnectionCount() {
		return items.size();
	}

	public boolean hasConnection(UUID connectionId) {
        return findConnection(connectionId) != null;
    }

	/**
	 * Runs the lookup on the UI thread through UiExecutor.syncCall, so the calling thread waits
	 * for the answer. The search goes through the tree wrapper, not the items list. The result is
	 * null when the window or its tree wrapper does not exist yet, or when the id is not open.
	 */
	public MongoConnection findConnection(UUID connectionId) {
        return (MongoConnection) UiExecutor.syncCall((Supplier<MongoConnection>) () -> {
            MongoConnection connector = null;
            if (appWindow != null && appWindow.getTreeWrapper() != null) {
                connector = appWindow.getTreeWrapper().findConnection(connectionId);
            }
            return connector;
        });
	}

	/**
	 * Returns the live list that is also the tree's input, not a copy, so changes made by callers
	 * reach the tree.
	 */
	public List getConnections() {
        return items;
    }

    /**
     * Builds a new list of only the ConnectionNode entries. Stream.toList makes it unmodifiable,
     * so callers can loop over it while items itself changes.
     */
    public List getConnectionItems() {
        return items.stream().filter(object -> object instanceof ConnectionNode).map(ConnectionNode.class::cast).toList();
    }

    /**
     * Adds or finds the tree node, selects it, and always moves keyboard focus to the connection
     * tree afterwards.
     */
    private void showConnection(MongoConnection connection, boolean selectItem) {
		addConnectionItem(connection, selectItem);
        appWindow.focusConnectionTree();
	}

	@Override
	public MongoConnection connectSelected(boolean silent) {
        return connectFirst(silent, false);
	}

    /**
     * The saved connection with this id, not opened; null for a null id or one the manager no
     * longer holds (e.g. a schema analysis result saved with a connection since deleted).
     */
    public Connection3 connectionFor(UUID connectionId) {
        return connectionId != null && connectionManager.contains(connectionId)
                ? connectionManager.getConnection(connectionId) : null;
    }

    @Override
    public MongoConnection openConnectionById(UUID connectionId, boolean silent) {
        // Interactive and blocking: the connection is returned only after the connect has finished
        // or failed.
        return openConnectionNow(connectionId, true, silent);
    }

    @Override
    public ListenableFuture openConnectionAsync(UUID connectionId, boolean silent) {
        // Non-blocking form of openConnectionById. The returned future is the one connectUuid
        // gives, and it may be null.
        return connectUuid(connectionId, true, silent, ConnectSource.RECENT_CONNECTION_WELCOME_TAB);
    }

    @Override
    public MongoConnection connectById(UUID configId) {
        // The saved profile is looked up by id. If the lookup yields null, connectAndWait returns
        // null without connecting.
        return connectAndWait((ConnectionInfo) connectionManager.getConnectionInfo(configId), null);
    }

    @Override
    public MongoConnection connectProfile(ConnectionInfo profile) {
        return connectAndWait(profile, null);
    }

    @Override
    public MongoConnection connectAndWait(ConnectionInfo profile, ReplicaQuery replicaQuery) {
        if (profile == null) {
            return null;
        }
        ListenableFuture future = connectAsync(profile, replicaQuery);
        {
            if (future != null) {
                try {
                    return (MongoConnection) future.get();
                }
                catch (CancellationException | ExecutionException | InterruptedException e) {
                    Logger.error(e);
                }
            }
        }
        return null;
    }

    @Override
    public ListenableFuture connectByIdAsync(UUID configId) {
        // Same lookup as connectById, but the future is returned without waiting.
        return connectAsync((ConnectionInfo) connectionManager.getConnectionInfo(configId), null);
    }

    @Override
    public ListenableFuture connectAsync(ConnectionInfo profile, ReplicaQuery replicaQuery) {
        ConnectionRequest req = connectionManager.createConnectionRequest(AppWindow.getShell());
        req.setConnectionInfo(profile);

        return connectionManager.connect(profile, ConnectSource.CONNECT, req, replicaQuery);
    }

    @Override
    public void connect(ConnectionInfo profile, ProgressTask task, ReplicaQuery replicaQuery, ConnectSource source) {
        MongoConnection connection = findConnection(profile.getId());
        if (connection != null) {
            UsageTracker.INSTANCE.logConnected(profile, source, true);
            showConnection(connection, true);
        } else {
            Runnable runner = () -> {
                try {
                    // A null resolved profile ends the attempt, which is logged as a failed
                    // connect, and nothing is shown.
                    ConnectionInfo realProfile = connectionManager.resolveConnectionInfo(profile, AppWindow.getShell());
                    if (realProfile == null) {
                        UsageTracker.INSTANCE.logConnected(profile, source, false);
                        return;
                    }

                    MongoConnection con = connectionManager.getConnectionFactory().createConnection(realProfile, task, replicaQuery);
                    if (con != null) {
                        // The task may have been cancelled while the connection was being created.
                        // In that case the new connection is closed and counted as failed instead
                        // of being shown. An error while closing is reported on the UI thread, and
                        // the usage log still runs in the finally block.
                        if (task.isCancelled()) {
                            try {
                                con.close();
                            } catch (Exception e) {
                                Display.getDefault().syncExec(() -> MessageDialogs.showException(AppWindow.getShell(),
                                        "Error Closing Cancelled Connection", e));
                            } finally {
                                UsageTracker.INSTANCE.logConnected(profile, source, false);
                            }
                        } else {
                            UsageTracker.INSTANCE.logConnected(profile, source, true);
                            // syncExec waits until the UI thread has added and selected the node,
                            // because the tree may be touched only from the UI thread.
                            Display.getDefault().syncExec(() -> showConnection(con, true));
                        }
                    }
                } catch (ReplicaConnectionException e) {
                    UsageTracker.INSTANCE.logConnected(profile, source, false);
                    if (task.isCancelled()) {
                        // cancelled by the user: log only
                        Logger.debug(e);
                    } else {
                        Display.getDefault().syncExec(() ->
                                MessageDialogs.showError(AppWindow.getShell(), "Error Connecting to Replica Member", e.getMessage()));
                    }
                } catch (Exception e) {
                    UsageTracker.INSTANCE.logConnected(profile, source, false);
                    if (task.isCancelled()) {
                        Logger.debug(e);
                    } else {
                        Display.getDefault().syncExec(() ->
                                MessageDialogs.showException(AppWindow.getShell(), "Error Connecting", e));
                    }
                }
            };
            // A fresh thread for each attempt keeps the caller, usually the UI thread, free while
            // the server is contacted.
            NamedThread connectTask = new NamedThread(runner, "AppController::connect");
            connectTask.start();
        }
    }

    @Override
	public boolean disconnect(MongoConnection connection) {
		int index = indexOfConnection(connection);
		if (index < 0) {
			return false;
		}
        UsageTracker.INSTANCE.logDisconnected(connection.getConnectionInfo());
		if (appWindow.closeConnectionTabs(connection)) {
			items.remove(index);
            Logger.debug("Closing " + connection.getConnectionInfo().getName());
            executor.submit(() -> {
                connectionManager.closeConnection(connection);
            });
            appWindow.refreshTree();
			return true;
		}
		return false;
	}

	@Override
	public void reconnect(MongoConnection targetConnection, Object selectedItem) {
        reconnectWithTask(targetConnection, selectedItem, appWindow.getProgressTask());
	}

    /**
     * Writes restored documents back in one bulk write: as captured, replacing the document with
     * the same _id (inserting it when none exists), or each under a new _id, as the mode says.
     */
    @Override
    public DocumentWriter documentWriter() {
        // The write for each document is chosen from its mode, then all writes are sent in one
        // bulkWrite on the named database and collection. The result or exception of that call is
        // what the caller receives.
        return (connection, database, collection, documents, mode) -> {
            List<WriteModel<Document>> writes = new ArrayList<>();
            for (Document document : documents) {
                switch (mode) {
                case OVERWRITE_EXISTING_DOCUMENTS:
                    // Matched on the document's own _id with upsert, so a document whose _id no
                    // longer exists is inserted instead of being skipped.
                    writes.add(new ReplaceOneModel<>(Filters.eq("_id", document.get("_id")), document,
                            new ReplaceOptions().upsert(true)));
                    break;
                case ALWAYS_INSERT_AS_NEW_DOCUMENTS:
                    // Removes _id from a copy, so the caller's document keeps its id, while the
                    // inserted one has none and the driver gives it a new one.
                    Document copy = new Document(document);
                    copy.remove("_id");
                    writes.add(new InsertOneModel<>(copy));
                    break;
                default:
                    // Any other mode inserts the document unchanged, _id included, so an _id
                    // already in the collection makes that insert fail.
                    writes.add(new InsertOneModel<>(document));
                }
            }
            // With default options a bulk write is ordered, so the first failing write stops the
            // ones after it.
            return connection.getDatabase(database).getCollection(collection).bulkWrite(writes);
        };
    }

    /** The application settings the tabs take their display choices from. */
    public AppSettings getPreferences() {
        return AppSettings.getInstance();
    }

    @Override
	public void applyPreferences() {
        DocumentSerializer.configure(AppSettings.getInstance().getFormatSettings());
        JsonParser2.configure(AppSettings.getInstance().getFormatSettings());
	}

    @Override
	public void clearCollections(List collectionInfoList) {
		if (collectionInfoList == null || collectionInfoList.isEmpty())
			return;

		final MongoConnection connection = ((CollectionInfo) collectionInfoList.get(0)).getConnection();
		// sanity check
		if (connection == null) {
            MessageDialogs.showWarning(AppWindow.getShell(),
					"Clear Collection", "No connection found");
			return;
		}

		int response;
		// With one item the prompt names database and collection; with several it gives only the
		// count, for example "Clear 3 collections on ...".
		if (collectionInfoList.size() == 1) {
            response = MessageDialogs
					.open(AppWindow.getShell(), "Clear Collection",
							"Clear collection\n"
									+ ((CollectionInfo) collectionInfoList.get(0)).getDatabaseName() + "."
                                    + ((CollectionInfo) collectionInfoList.get(0)).getName()
									+ "\non\n" + connection.getDisplayName() + " ?\n\n"
									+ "This operation will remove all documents in the collection, though existing index definitions will be preserved. It cannot be undone.",
							MessageDialog.QUESTION, new String[] { "&Clear Collection", "&Cancel" }, 0);
		} else {
            response = MessageDialogs
					.open(AppWindow.getShell(), "Clear Collections",
							"Clear " + collectionInfoList.size() + " collections\n" + "on\n"
									+ connection.getDisplayName() + " ?\n\n"
									+ "This operation will remove all documents in the collection, though existing index definitions will be preserved. It cannot be undone.",
							MessageDialog.QUESTION, new String[] { "&Clear Collections", "&Cancel" }, 0);
		}
		if (response != 0)
			return;

        // The same list object is handed to both tasks, so whatever the clearing task adds to it
        // is visible to the refresh task that follows.
        final ArrayList caught2 = new ArrayList<>();

        AsyncTasks.startTask(new ClearCollectionsTask(this, collectionInfoList, caught2), null, new RefreshCollectionsTask(this, caught2));
	}

    @Override
	public void dropCollections(List collectionInfoList) {
		if (collectionInfoList == null || collectionInfoList.isEmpty())
			return;

		String type = "collection";
		if (!(collectionInfoList.get(0) instanceof CollectionInfo)) {
			type = "view";
		}
		final MongoConnection connection = ((NamespaceNode) collectionInfoList.get(0)).getConnection();
		// sanity check
		if (connection == null) {
            MessageDialogs.showWarning(AppWindow.getShell(),
					"Drop Collection", "No connection found");
			return;
		}

		String add = "";
		if (collectionInfoList.get(0) instanceof CollectionInfo) {
			add = "This operation will remove the "
					+ (collectionInfoList.size() == 1 ? type : Plurals.of(type))
					+ " including all documents, index definitions, Collection History. It cannot be undone.";
		} else {
			add = "This operation will remove the " + (collectionInfoList.size() == 1 ? type : Plurals.of(type)) + ". It cannot be undone.";
		}

		int response;
		if (collectionInfoList.size() == 1) {
            // With one item the prompt names database and item; with several it shows the count
            // and the plural from Plurals.of, in both the text and the button.
            response = MessageDialogs
					.open(AppWindow.getShell(),
							"Drop " + StringUtils.capitalize(type), "Drop " + type + "\n"
									+ ((NamespaceNode) collectionInfoList.get(0)).getDatabaseName() + "."
                                    + ((NamespaceNode) collectionInfoList.get(0)).getName()
									+ "\non\n" + connection.getDisplayName() + " ?\n\n" + add,
							MessageDialog.QUESTION,
							new String[] { "&Drop " + StringUtils.capitalize(type), "&Cancel" }, 0);
		} else {
            response = MessageDialogs
					.open(AppWindow.getShell(),
							"Drop " + StringUtils.capitalize(type), "Drop " + collectionInfoList.size() + " " + Plurals.of(type) + "\n"
									+ "on\n" + connection.getDisplayName() + " ?\n\n" + add,
							MessageDialog.QUESTION,
							new String[] { "&Drop " + Plurals.of(type), "&Cancel" }, 0);
		}
		if (response != 0)
			return;

        // Reached only after the user pressed the first button, the Drop button.
        performDropCollections(collectionInfoList);
	}

    @Override
    public void performDropCollections(List collectionInfoList) {
        final ArrayList caught2 = new ArrayList<>();
        AsyncTasks.startTask(new CollectionCopyTask(this, collectionInfoList, caught2), null, new RefreshDocumentsTask(this, caught2, collectionInfoList));
    }

    @Override
	public void renameCollection(CollectionInfo collectionInfo) {
        if (collectionInfo == null)
            return;

        DatabaseNode database = collectionInfo.getDatabaseNode();
        if (database == null) {
            appWindow.showCollectionError(new Exception("Couldn't determine database of this collection"));
            return;
        }

        final MongoConnection connection = collectionInfo.getConnection();
        if (connection == null) {
            appWindow.showCollectionError(new Exception("Currently not connected"));
            return;
        }
        String message = "Rename collection\n" + collectionInfo.getDatabaseName() + "."
                + collectionInfo.getName() + "\non\n" + connection.getDisplayName() + " ?\n\n"
                + "Warning:\nYou cannot use renaming with sharded and time-series collections.\n\n"
                + "Warning:\nThis operation obtains a global write lock and\nwill block other operations until it has completed.\n";
        InputDialog dlg = new InputDialog(AppWindow.getShell(), "Rename Collection", message, collectionInfo.getName(),
                null);

        if (dlg.open() != Window.OK)
            return;
        final String newName = dlg.getValue();

        // The rename task runs first; the follow-up task then receives the same collection node
        // and new name to update the tree entry.
        AsyncTasks.startTask(new RenameCollectionTask(this, connection, database, collectionInfo, newName), null,
                new RenameEntryTask(collectionInfo, newName, appWindow, connection, database));
    }

    @Override
    public void renameView(ViewNode viewNode) {
        ViewRenamer.renameView(appWindow, viewNode);
    }

    @Override
	public void createCollection(DatabaseNode targetDatabase, String targetCollectionName,
                                 boolean doCappedCollection, long maxCollectionSize, long maxDocuments, String storageEngineOptions, ValidatorInfo validatorInfo,
                                 Optional collationOptionsDocument, boolean timeSeriesCollection,
                                 long expireAfterSeconds, TimeSeriesOptions tso,
                                 ClusteredIndexOptions clusteredIndex, String notes) {
        if (targetDatabase == null) {
            return;
        }
        ConnectionNode parent = targetDatabase.getConnectionNode();
        if (parent == null) {
            appWindow.showCollectionError(new Exception("No connection found"));
            return;
        }
        final MongoConnection connection = parent.getConnection();
        if (connection == null) {
            appWindow.showCollectionError(new Exception("Currently not connected"));
            return;
        }

        CreateCollectionOptions options = new CreateCollectionOptions();
        try {
            applyStorageOptions(options, storageEngineOptions, doCappedCollection,
                    maxCollectionSize, maxDocuments, timeSeriesCollection,
                    expireAfterSeconds, tso);
        } catch (JsonParseException e) {
            appWindow.showCollectionError(new Exception("Invalid storage engine configuration."));
            return;
        }

        //Apply validation only if connection is 3.2 or above
        if (connection.isAtLeast(ServerVersion.of(3, 2))) {
            applyValidation(options, validatorInfo);
        }
        // Runs only when a collation document was given. A document that fails to convert is
        // logged, and null is then passed to options.collation.
        collationOptionsDocument.ifPresent((Consumer<Document>) doc -> {
            Collation collation = null;
            try {
                collation = MongoHelpers.toCollation(doc);
            } catch (CollationException e1) {
                Logger.error("[Add Collection] Unexpected error when parsing collation options from CollationOptionsComposite.");
            }
            options.collation(collation);
        });

        if (clusteredIndex != null) {
            options.clusteredIndexOptions(clusteredIndex);
        }

        // supplyAsync without an executor runs on the common ForkJoin pool. A failure in creating
        // the collection skips readIndexes and reaches whenComplete as the throwable, typically
        // wrapped in a CompletionException, with null index infos.
        CompletableFuture.supplyAsync(() -> createCollectionOnServer(targetDatabase, targetCollectionName, connection, options))
                .thenApply(mongoColl -> readIndexes(mongoColl))
                .whenComplete((indexInfos, throwable) -> finishCreateCollection(indexInfos,
                        throwable, targetDatabase, targetCollectionName, timeSeriesCollection, connection, notes));
    }

    @Override
    public void addGridFsBucket(DatabaseNode finalDatabase) {
        ConnectionHolder prompt = promptGridFsBucket(finalDatabase);
        if (!prompt.isComplete()) {
            return;
        }
        Connection2 conn = prompt.getConnection();
        String bucketName = prompt.getDatabaseName();
        AsyncTasks.startTask(new CreateGridFsBucketTask(this, conn, finalDatabase), null, new AddGridFsBucketTask(this, finalDatabase, bucketName, conn));
    }

    /**
     * Returns an empty holder for a null database, a missing connection node, a closed connection
     * or a cancelled dialog. The two connection errors are shown to the user first.
     */
    private ConnectionHolder promptGridFsBucket(DatabaseNode finalDatabase) {
        if (finalDatabase == null) {
            return new ConnectionHolder();
        }
        ConnectionNode parent = finalDatabase.getConnectionNode();

        if (parent == null) {
            MessageDialogs.showError(AppWindow.getShell(), "Add GridFS Bucket", "No connection found");
            return new ConnectionHolder();
        }

        final MongoConnection connection = parent.getConnection();
        if (connection == null) {
            MessageDialogs.showError(AppWindow.getShell(), "Add GridFS Bucket", "Currently not connected");
            return new ConnectionHolder();
        }

        String bucketName;
        // Asks again until the name passes validateBucketName; a cancel at any round leaves with
        // an empty holder.
        do {
            InputDialog dlg = new InputDialog(AppWindow.getShell(),
                    "Add GridFS Bucket", "Bucket Name", "", null);

            if (dlg.open() != Window.OK) {
                return new ConnectionHolder();
            }
            bucketName = dlg.getValue();
        } while (!validateBucketName(finalDatabase, bucketName));
        return new ConnectionHolder(connection, bucketName);
    }

    /**
     * Rejects a name that fails Identifiers.validateName, or one whose GridFS collections already
     * exist in the tree's database node. For example, "photos" is refused when either
     * "photos.chunks" or "photos.files" is listed. Each rejection shows its own error dialog
     * before returning false.
     */
    private boolean validateBucketName(DatabaseNode finalDatabase, String bucketName) {
        Optional<String> errorMsg = Identifiers.validateName(bucketName);
        if (errorMsg.isPresent()) {
            MessageDialogs.showError(AppWindow.getShell(), "Add GridFS Bucket", errorMsg.get());
            return false;
        }
        if (finalDatabase.hasCollection(bucketName + ".chunks")
                || finalDatabase.hasCollection(bucketName + ".files")) {
            MessageDialogs.showError(AppWindow.getShell(), "Add GridFS Bucket",
                    "A bucket '" + bucketName + "' already exists!");
            return false;
        }
        return true;
    }

    @Override
    public void createDatabase(ConnectionNode parent) {
        if (parent == null) {
            return;
        }
        final MongoConnection connection = parent.getConnection();
        if (connection == null) {
            appWindow.showCollectionError(new Exception("Currently not connected"));
            return;
        }

        // Holds the last typed name, so that after a rejection the dialog reopens with it for
        // editing instead of blank.
        String lastName = "";
        final String illegalChars = "/\\.\" $";
        final String optionalIllegalChars = "*<>:|?";
        // existing database names, used to reject duplicates
        final List curNames = connection.getDatabaseNames();

        while (true) {
            AddDatabaseDialog dlg = new AddDatabaseDialog(AppWindow.getShell(), lastName);

            if (dlg.open() != Window.OK) {
                return;
            }

            lastName = dlg.getValue();

            // An empty name or one longer than 63 characters is refused. For example, a
            // 64-character name loops back to the dialog.
            if (Strings.isNullOrEmpty(lastName) || lastName.length() > 63) {
                MessageDialog.openWarning(AppWindow.getShell(), "Illegal Database Name",
                        lastName
                                + "\n\nMongoDB database names must not be empty or longer than 63 characters.");
                continue;
            }
            // Both character groups are refused alike. For example, "sales.q1" is rejected for its
            // '.', and "a b" for its space.
            if (StringUtils.containsAny(lastName, illegalChars + optionalIllegalChars)) {
                MessageDialog
                        .openWarning(
                                AppWindow.getShell(),
                                "Illegal Database Name",
                                lastName
                                        + "\n\nThe database name contains illegal characters. MongoDB database names must not contain the following characters:\n\n"
                                        + illegalChars + optionalIllegalChars);
                continue;
            }
            if (curNames.contains(lastName)) {
                MessageDialog.openWarning(AppWindow.getShell(), "Duplicate Database Name",
                        "A database with name '" + lastName + "' already exists.");
                continue;
            }

            final String dbToCreate = lastName;
            // The database is created by the select task and added to the tree node by the
            // callback. The break leaves the loop after the single accepted name.
            AsyncTasks.startTask(new SelectDatabaseTask(this, connection, dbToCreate), null, new AddDatabaseCallback(this, parent, dbToCreate));
            break;
        }
    }

    @Override
    public void dropDatabases(List databaseInfoList) {
        if (databaseInfoList == null || databaseInfoList.isEmpty())
            return;

        final MongoConnection connection = ((DatabaseNode) databaseInfoList.get(0)).getConnection();
        // sanity check
        if (connection == null) {
            MessageDialogs.showWarning(AppWindow.getShell(),
                    "Drop Databases", "No connection found");
            return;
        }

        int response;
        if (databaseInfoList.size() == 1) {
            response = MessageDialogs.open(
                    AppWindow.getShell(),
                    "Drop Database",
                    "Drop database\n" + ((DatabaseNode) databaseInfoList.get(0)).getName()
                            + "\non\n" + connection.getDisplayName()
                            + " ?\n\n" + "This operation cannot be undone.",
                    MessageDialog.QUESTION, new String[]{"&Drop Database", "&Cancel"}, 0);
        } else {
            response = MessageDialogs.open(
                    AppWindow.getShell(),
                    "Drop Databases", "Drop " + databaseInfoList.size()
                            + " databases\non\n" + connection.getDisplayName()
                            + "?\n\n" + "This operation cannot be undone.",
                    MessageDialog.QUESTION, new String[]{"&Drop Databases", "&Cancel"}, 0);
        }
        if (response != 0) {
            return;
        }

        final ArrayList caught2 = new ArrayList<>();

        AsyncTasks.startTask(new DropDatabasesTask(this, databaseInfoList, caught2), null, new CloseConnectionsTask(this, caught2, databaseInfoList));
    }

    @Override
    public void dropIndexes(List indexItems) {
        if (indexItems == null || indexItems.isEmpty()) {
            return;
        }

        int response;
        if (indexItems.size() == 1) {
            response = MessageDialogs.open(
                    AppWindow.getShell(),
                    "Drop Index",
                    "Drop index " + ((IndexNode) indexItems.get(0)).getIndexName() + " ?\n\n" +
                            "This operation cannot be undone.",
                    MessageDialog.QUESTION, new String[]{"&Drop Index", "&Cancel"}, 0);
        } else {
            response = MessageDialogs.open(
                    AppWindow.getShell(),
                    "Drop indexes", "Drop " + indexItems.size() + " indexes?\n\n" +
                            "This operation cannot be undone.",
                    MessageDialog.QUESTION, new String[]{"&Drop indexes", "&Cancel"}, 0);
        }
        if (response != 0)
            return;

        final ArrayList exceptions = new ArrayList<>();
        AsyncTasks.startTask(new DropIndexesTask(this, indexItems, exceptions), null, new ShowItemsTask(this, exceptions));
    }

    @Override
    public void updateIndexHidden(List indexItems, boolean indexHidden) {
        MongoConnection connection = ((IndexNode) indexItems.get(0)).getConnection();
        AsyncTasks.startTask(new UpdateIndexHiddenTask(this, indexItems, connection, indexHidden), null, new ViewIndexesTask(this, connection, indexItems));
    }

    @Override
    public void createIndex(final MongoConnection connection, final String targetDb, final String targetCol,
                            IndexModel indexModel, final boolean reindex, final String notes, Function cancellable, Consumer callBack) {
        Document keys = BsonConverter.toDocument(indexModel.getKeys());
        IndexOptions opts;
        try {
            opts = indexModel.toIndexOptions();
        } catch (Exception e) {
            callBack.accept(new IllegalStateException("The input provided contains invalid parameters. Please make sure you have entered valid parameters"));
            return;
        }
        createIndexInternal(connection, targetDb, targetCol, keys, opts, reindex, notes, cancellable, callBack);
    }

    @Override
    public void loadIndexModel(final MongoConnection connection, final String targetDb, String targetCol, String indexName, Function cancellable) {
        final IndexModel[] indexModels = new IndexModel[1];
        AsyncTasks.startTask(new FetchItemTask(this, indexModels, connection, targetDb, targetCol, indexName), null, new LoadIndexInfoTask(this, indexModels, cancellable));
    }

    @Override
    public void loadCollectionOptions(MongoConnection con, String targetDb, String col, Function<ValidatorInfo, ?> cancellable) {
        ValidatorInfo validatorInfo = new ValidatorInfo();
        AsyncTasks.startTask(new LoadCollectionOptionsTask(this, con, targetDb, col, validatorInfo), null, new AssignResultTask(this, validatorInfo, cancellable));
    }

    @Override
    public void modifyValidator(MongoConnection con, String targetDb, String col, ValidatorInfo validatorInfo,
                                Consumer callBack) {

        AsyncTasks.
                startTask(new ModifyValidatorTask(this, con, targetDb, col, validatorInfo), null, new ValueConsumerTask(this, callBack));
    }

    @Override
    public DocumentValue parseDocument(final String document) throws JsonParseException {
        return jsonParser.parse(document, true);
    }

    @Override
    public UserRoleManager getUserRoleManager() {
        return userRoleManager;
    }

    @Override
    public FunctionStore getFunctionStore() {
        return functionStore;
    }

    @Override
    public MapReduceService getMapReduceService() {
        return mapReduceService;
    }

    @Override
    public DbRefInfo extractDbRef(DocumentField field) {

        // The default result kept for fields that are not references.
        DbRefInfo refInfo = new DbRefInfo(null, StringUtils.EMPTY, StringUtils.EMPTY);

        if (field.getType() != FieldType.DBREF) {
            return refInfo;
        }
        if (!(field.getValue() instanceof DBRef)) {
            return refInfo;
        }
        DBRef refDoc = (DBRef) field.getValue();
        refInfo.id = refDoc.getId();
        refInfo.databaseName = refDoc.getDatabaseName();
        refInfo.collectionName = refDoc.getCollectionName();
        return refInfo;
    }

    @Override
    public boolean startUpload(MongoConnection connection, String db, String col, GridFsTransferConfig config, String targetFolder,
                               int maxWorkers, int maxQueueSize, TransferLimiter limiter, int limiterInterval) {
        return gridFsTransfers.startUpload(connection, db, col, config, targetFolder, maxWorkers, maxQueueSize, limiter, limiterInterval);
    }

    @Override
    public boolean resumeUpload(MongoConnection connection, String db, String col, GridFsTransferConfig config, String targetFolder,
                                int maxWorkers, int maxQueueSize, TransferLimiter limiter, int limiterInterval) {
        return gridFsTransfers.resumeUpload(connection, db, col, config, targetFolder, maxWorkers, maxQueueSize, limiter, limiterInterval);
    }

    @Override
    public boolean startUploadMarked(MongoConnection connection, String db, String col, GridFsTransferConfig config, String targetFolder,
                                     boolean useFolder, int maxWorkers, int maxQueueSize, TransferLimiter limiter, int limiterInterval) {
        return gridFsTransfers.startUploadMarked(connection, db, col, config, targetFolder, useFolder, maxWorkers, maxQueueSize, limiter, limiterInterval);
    }

    @Override
    public boolean resumeUploadMarked(MongoConnection connection, String db, String col, GridFsTransferConfig config, String targetFolder,
                                      boolean useFolder, int maxWorkers, int maxQueueSize, TransferLimiter limiter, int limiterInterval) {
        return gridFsTransfers.resumeUploadMarked(connection, db, col, config, targetFolder, useFolder, maxWorkers, maxQueueSize, limiter, limiterInterval);
    }

    @Override
    public void uploadFiles(MongoConnection connection, String database, String bucket, GridFsTransferConfig config,
                            List fileList, String targetFolder) {
        gridFsTransfers.uploadFiles(connection, database, bucket, config, fileList, targetFolder);
    }

    @Override
    public void uploadList(MongoConnection connection, String database, String bucket, GridFsTransferConfig config, List fileInfoList) {
        gridFsTransfers.uploadList(connection, database, bucket, config, fileInfoList);
    }

    @Override
    public void uploadListMarked(MongoConnection connection, String db, String bucket, GridFsTransferConfig config, List fileInfoList,
                                 boolean keepCollectionStructure, boolean onlyTopFiles) {
        gridFsTransfers.uploadListMarked(connection, db, bucket, config, fileInfoList, keepCollectionStructure, onlyTopFiles);
    }

    @Override
    public void uploadFile(MongoConnection connection, String database, String bucket, GridFsTransferConfig config, GridFsFileInfo fileInfo) {
        gridFsTransfers.uploadFile(connection, database, bucket, config, fileInfo);
    }

    @Override
    public void uploadNamedFile(MongoConnection connection, String database, String bucket, GridFsTransferConfig config, GridFsFileInfo fileInfo, String targetName) {
        gridFsTransfers.uploadNamedFile(connection, database, bucket, config, fileInfo, targetName);
    }

    @Override
    public void cancelUpload(GridFsTransferConfig config) {
        gridFsTransfers.cancelUpload(config);
    }

    @Override
    public boolean removeUpload(MongoConnection connection, String db, String bucket, GridFsTransferConfig config, GridFsFileInfo fileInfo,
                                String errorKey) {
        return gridFsTransfers.removeUpload(connection, db, bucket, config, fileInfo, errorKey);
    }

    @Override
    public void disconnectAll() {
        connectionManager.disconnectAll();
    }

    @Override
    public Collection getActiveConnections() {
        return connectionManager.getActiveConnections();
    }

    @Override
    public boolean canRunAction(ActionIds actionId) {
        return !getActionTargets(actionId).isEmpty();
    }

    @Override
    public List getActionTargets(ActionIds actionId) {
        if (!ConnectionManager.SUPPORTED_ACTIONS.contains(actionId)) {
            // unsupported action id
            return Collections.emptyList();
        }
        return connectionManager.getActionTargets(actionId);
    }

	/**
	 * Opens the connect dialog with no preset profile and forces its details to show.
	 */
	public MongoConnection connectFirst(boolean silent, boolean allowNew) {
        return connectInteractive(silent, allowNew, null, true);
	}

    /**
     * findConnection is handed to the dialog so it can look up connections that are already open.
     * A returned connection is added to the tree, with silent passed on as the selection flag of
     * showConnection.
     */
    public MongoConnection connectInteractive(boolean silent, boolean allowNew, ConnectionInfo connProperties, boolean enforceShowDetails) {
        MongoConnection connection = (MongoConnection) connectionManager.showConnectDialog(AppWindow.getShell(),
                (Function<UUID, MongoConnection>) this::findConnection,
                allowNew, connProperties, enforceShowDetails);
        if (connection != null) {
            showConnection(connection, silent);
        }
        return connection;
    }

    /**
     * Allows creating a new connection and passes true as the silent flag.
     */
    public void connectWithNewAllowed() {
        connectFirst(true, true);
    }

    /**
     * An already open connection is returned at once, without being shown again. Otherwise the
     * call blocks on the connect future, shows a new connection through syncExec, and logs any
     * failure, returning null.
     */
    public MongoConnection openConnectionNow(UUID connectionId, boolean interactive, boolean silent) {
        MongoConnection connection = findConnection(connectionId);
        if (connection != null) {
            return connection;
        }
        ListenableFuture future = startConnect(connectionId, interactive, silent);
        if (future != null) {
            try {
                MongoConnection connection2 = (MongoConnection) future.get();
                if (connection2 != null) {
                    UiExecutor.syncExec(() -> showConnection(connection2, silent));
                }
                return connection2;
            }
            catch (CancellationException | ExecutionException | InterruptedException e) {
                Logger.error(e);
            }
        }
        return null;
    }

    /**
     * The usage source recorded is always the welcome tab's recent-connection source.
     */
    public ListenableFuture startConnect(UUID connectionId, boolean interactive, boolean silent) {
        return connectUuid(connectionId, interactive, silent, ConnectSource.RECENT_CONNECTION_WELCOME_TAB);
    }

    /**
     * Connects to a profile made for one replica set member. The dialog was set up to name the
     * member and carry its read-only choice, which the profile already holds; the member is chosen,
     * so nothing is left to pick in it and it is not opened. CONNECT shows the member in the tree;
     * TEST only reaches it, closes it again and says so.
     */
    public ListenableFuture connectWithMode(ConnectionProfile profile, ConnectionDialog dialog, String member, ConnectMode mode) {
        ListenableFuture<MongoConnection> future = connectionManager.connect((ConnectionInfo) profile, ConnectSource.CONNECT,
                connectionManager.createConnectionRequest(AppWindow.getShell()), null);
        // The success callback closes the connection again in TEST mode before reporting, so a
        // test never leaves a node in the tree. Both results reach the UI through asyncExec,
        // because this callback runs off the UI thread.
        TaskRunner.onSuccess(future, (Consumer<MongoConnection>) connection -> {
            if (connection == null) {
                return;
            }
            if (mode == ConnectMode.TEST) {
                connectionManager.closeConnection(connection);
                UiExecutor.asyncExec(() -> MessageDialogs.showInfo(AppWindow.getShell(), "Connection Test",
                        "Replica member " + member + " can be reached."));
            } else {
                UiExecutor.asyncExec(() -> showConnection(connection, true));
            }
        });
        return future;
    }

    /**
     * Always interactive; only the usage source differs from startConnect.
     */
    public ListenableFuture connectWithSource(UUID connectionId, boolean silent, ConnectSource source) {
        return connectUuid(connectionId, true, silent, source);
    }

    /**
     * Only the profile's id is used, so the saved profile with that id is what connects; the
     * profile must not be null.
     */
    public ListenableFuture connectProfileWith(ConnectionInfo profile, boolean silent, ConnectSource source) {
        return connectWithSource(profile.getId(), silent, source);
    }

    /**
     * An open connection is revealed and returned in an already completed future. Otherwise the
     * interactive path passes the given source, while the silent path looks up the saved profile
     * and records CONNECT instead. A successful, non-null result is shown later on the UI thread.
     * The returned future can be null, which callers check.
     */
    public ListenableFuture connectUuid(UUID connectionId, boolean interactive, boolean silent, ConnectSource source) {
        MongoConnection existing = findConnection(connectionId);
        if (existing != null) {
            UiExecutor.asyncExec(() -> showConnection(existing, silent));
            return Futures.immediateFuture(existing);
        }
        ListenableFuture future;
        if (interactive) {
            future = connectionManager.connectInteractively(connectionId, AppWindow.getShell(), source);
        } else {
            ConnectionInfo profile = (ConnectionInfo) getConnectionManager().getConnectionInfo(connectionId);
            future = connectionManager.connectSilently(profile, ConnectSource.CONNECT, null);
        }

        if (future != null) {
            TaskRunner.onSuccess(future, (Consumer<MongoConnection>) connection -> {
                if (connection != null) {
                    UiExecutor.asyncExec(() -> showConnection(connection, silent));
                }
            });
        }
        return future;
    }

    /**
     * Creates and appends a node only when the tree has none for this connection, and only then
     * refreshes and opens the default tab if the tree settings ask for it. The node, new or
     * existing, is selected in every case.
     */
    private void addConnectionItem(MongoConnection connection, boolean populateTree) {
        ConnectionNode connItem = appWindow.getTreeWrapper().findConnectionNode(connection);
        if (connItem == null) {
            connItem = ConnectionNode.create(connection);
            items.add(connItem);
            appWindow.refreshTree();
            appWindow.getTreeWrapper().getViewer().refresh();
            if (ConnectionTreeSettings.getInstance().isOpenTabOnConnect()) {
                appWindow.openDefaultTab(connection);
            }
        }
        appWindow.getTreeWrapper().select(connItem, populateTree);
    }

    /**
     * False when no open connection has this id; otherwise whatever disconnect returns.
     */
    public boolean disconnectById(UUID connectionId) {
        MongoConnection connection = findConnection(connectionId);
        if (connection != null) {
            return disconnect(connection);
        }
        return false;
    }

    /**
     * Reconnects the open connection with this id, keeping the node selected, and runs after once
     * the tree shows it again (as "Refresh" in a connection picker does). Nothing happens when the
     * connection is no longer open.
     */
    public void refreshConnection(UUID connectionId, ConnectionNode2 selected, Runnable after) {
        MongoConnection connection = findConnection(connectionId);
        if (connection != null) {
            reconnectThen(connection, selected, after);
        }
    }

    /**
     * Reconnects every listed connection that is open and whose config id equals configId.
     * configId must not be null, because equals is called on it.
     */
    public void reconnectConnectionsFor(UUID configId) {
        for (ConnectionNode connection : (List<ConnectionNode>) getConnectionItems()) {
            if (!(connection.getConnection() == null || !configId.equals(connection.getConnection().getConfigId()))) {
                reconnect(connection.getConnection(), null);
            }
        }
    }

	/**
	 * Runs postAction after the manager's reconnect, using the window's progress task.
	 */
	public void reconnectThen(final MongoConnection targetConnection,
                                final Object finalSelectedItem,
                                final Runnable postAction) {
        reconnectWithTaskThen(targetConnection, finalSelectedItem, appWindow.getProgressTask(), postAction);
	}

    /**
     * Reconnect without a follow-up action.
     */
    public void reconnectWithTask(final MongoConnection targetConnection,
                                final Object finalSelectedItem,
                                final ProgressTask task) {
        reconnectWithTaskThen(targetConnection, finalSelectedItem, task, null);
    }

    /**
     * Stops when the shell is disposed. Otherwise the steps run in order: clear pending state, map
     * an index node to its collection, record the expanded paths, remove a floating query tab for
     * a selected collection, collapse the connection's top item, then reconnect. The callback
     * receives the recorded paths and selection.
     */
    public void reconnectWithTaskThen(final MongoConnection targetConnection,
                                final Object finalSelectedItem,
                                final ProgressTask task,
                                final Runnable postAction) {
        if (AppWindow.getShell().isDisposed()) {
			return;
		}
        MongoConnection.clearPendingState();

        // an index node stands for its collection node
        Object localSelectedItem = finalSelectedItem instanceof IndexNode
                ? ((IndexNode)finalSelectedItem).getCollectionNode()
                : finalSelectedItem;

        // Read before the connection's item is collapsed below, while the tree still shows those
        // paths as expanded.
        final HashSet<String> previousPaths = collectExpandedPaths(targetConnection);

        // Remove the floating query tab from the map, before reconnecting.
        if (localSelectedItem instanceof CollectionInfo) {
            CollectionInfo ilc = (CollectionInfo) localSelectedItem;
            appWindow.getTreeWrapper().removeFloatingQueryTab(ilc.getDatabaseName(), ilc.getName());
        }

        // The top-level item is matched by label against the node's name, and the first item with
        // that text is collapsed.
        for (ConnectionNode connection : (List<ConnectionNode>) getConnectionItems()) {
            if (connection.getConnection().equals(targetConnection)) {
                for (TreeItem item: appWindow.getTreeWrapper().getTree().getItems()) {
                    if (item.getText().equals(connection.getName())) {
                        item.setExpanded(false);
                        break;
                    }
                }
                break;
            }
        }
        connectionManager.reconnectThen(targetConnection, task, new ReconnectCallback(this, previousPaths, localSelectedItem), postAction);
    }

    /**
     * Collapses every top-level item and reconnects each listed connection. All of them get the
     * same paths, taken from targetConnection alone, or an empty set when it is null.
     */
    public void reconnectAll(MongoConnection targetConnection, Object finalSelectedItem) {
        if (AppWindow.getShell().isDisposed()) {
            return;
        }
        MongoConnection.clearPendingState();

        final HashSet<String> previousPaths = targetConnection != null ? collectExpandedPaths(targetConnection) : new HashSet<String>();

        if (finalSelectedItem instanceof CollectionInfo) {
            CollectionInfo ilc = (CollectionInfo) finalSelectedItem;
            appWindow.getTreeWrapper().removeFloatingQueryTab(ilc.getDatabaseName(), ilc.getName());
        }

        for (TreeItem item: appWindow.getTreeWrapper().getTree().getItems()) {
            item.setExpanded(false);
        }

        for (Object item : items) {
            if (item instanceof ConnectionNode) {
                MongoConnection connection = ((ConnectionNode) item).getConnection();
                connectionManager.reconnect(connection, appWindow.getProgressTask(), new ReconnectCallback(this, previousPaths, finalSelectedItem));
            }
        }
    }

    /**
     * Swaps the node of an old connection for a new one at the same position, then restores the
     * expansion and database selection. It does nothing when there is no new connection or when
     * the old one is no longer listed.
     */
    void replaceConnection(MongoConnection oldConnection, MongoConnection newConnection,
                                   HashSet<String> previousPaths, Object previousSelection) {
        // no new connection
        if (newConnection == null) {
            return;
        }
        // old connection is no longer listed
        int index = indexOfConnection(oldConnection);
        if (index < 0) {
            return;
        }
        // The old connection is closed here only when the type changes; otherwise it is not closed
        // in this method.
        if (oldConnection.getConnectionType() != newConnection.getConnectionType()) {
            // before we replace oldConnection, try to clean resources
            connectionManager.closeConnection(oldConnection);
        }
        // Inserting before removing keeps the position. For example, [A, B, C] with B at index 1
        // becomes [A, N, B, C], then removing index 2 gives [A, N, C].
        ConnectionNode connectionNode = ConnectionNode.create(newConnection);
        items.add(index, connectionNode);
        // remove the old connection item
        items.remove(index + 1);

        TreeViewer viewer = appWindow.getTreeWrapper().getViewer();
        if (viewer.getTree().isDisposed()) {
            return;
        }
        // Redraw is turned off while the tree is refreshed and expanded, and turned on again in
        // finally even if one of these steps throws.
        viewer.getTree().setRedraw(false);
        try {
            viewer.refresh();
            // restore expansion from before reconnecting
            viewer.setExpandedState(connectionNode, true);
            // Database nodes are matched by name against the recorded paths, so a database that
            // disappeared is skipped. A previously selected database node is reselected by name.
            for (DatabaseNode dbItem : (List<DatabaseNode>) connectionNode.getDatabases()) {
                if (previousPaths.contains(dbItem.getName())) {
                    viewer.setExpandedState(dbItem, true);
                }
                if (previousSelection instanceof DatabaseNode) {
                    if (((DatabaseNode) previousSelection).getName().equals(dbItem.getName())) {
                        viewer.setSelection(new StructuredSelection(dbItem));
                    }
                }
            }
            // The entry node is matched by its toString against the recorded paths.
            EntryNode bucketItem = connectionNode.getEntryNode();
            if (bucketItem != null) {
                if (previousPaths.contains(bucketItem.toString())) {
                    viewer.setExpandedState(bucketItem, true);
                }
            }
        } finally {
            viewer.getTree().setRedraw(true);
        }
    }

    /**
     * Keeps the expanded paths whose root is the node of this exact connection object. Each is
     * joined below the root with dots; for example, root, "sales", "orders" becomes
     * "sales.orders", and a path of only the root gives an empty name that is dropped. Two-level
     * paths therefore give plain database names, which replaceConnection compares with each
     * database's name.
     */
    private HashSet<String> collectExpandedPaths(MongoConnection targetConnection) {
        TreePath[] expandedPaths = appWindow.getTreeWrapper().getViewer().getExpandedTreePaths();
        HashSet<String> previousPaths = new HashSet<>();
        // collect the db items from the previous connection item that should be expanded for the new connection item
        for (TreePath path : expandedPaths) {
            if (path.getFirstSegment() instanceof ConnectionNode && ((ConnectionNode)path.getFirstSegment()).getConnection() == targetConnection) {
                StringBuilder name = new StringBuilder();
                for (int i = 1; i < path.getSegmentCount(); i++) {
                    if (i > 1) {
                        name.append('.');
                    }
                    name.append(path.getSegment(i).toString());
                }
                String pathName = name.toString();
                if (!pathName.isEmpty()) {
                    previousPaths.add(pathName);
                }
            }
        }
        return previousPaths;
    }

    public SqlQueryEditor getSqlEditor() {
        // Each of these SQL methods goes through the SQL connection manager and the current shell.
        return (SqlQueryEditor) getSqlConnectionManager().openEditor(AppWindow.getShell());
    }

    public SqlQueryEditor getSqlEditorFor(EditorOrigin origin) {
        return (SqlQueryEditor) getSqlConnectionManager().openEditorFor(AppWindow.getShell(), origin);
    }

    public void openSqlEditor() {
        // A null connection leaves it to the dialog to choose one.
        openSqlEditorFor((SqlConnection) null);
    }

    public void openSqlEditorFor(SqlConnection conn) {
        getSqlConnectionManager().openConnectionDialog(AppWindow.getShell(), null, false, false, conn, EditorOrigin.OTHER);
    }

    public void openSqlEditorWith(SqlConnection conn) {
        getSqlConnectionManager().openConnectionDialogWith(AppWindow.getShell(), null, true, false, conn, EditorOrigin.OTHER, false);
    }

    @Override
    public void refreshDocsView() {
        // Called as the window exits: the document requests still running are aborted.
        docsView.shutdownTasks();
    }

    @Override
    public ConnectionManager getConnectionManager() {
        return connectionManager;
    }

    @Override
    public SqlConnectionManager getSqlConnectionManager() {
        return sqlConnectionManager;
    }

    @Override
    public void setShell(Shell shell) {
        appWindow.setShell(shell);
    }

    @Override
    public DocsViewControllerMongo getDocsView() {
        return docsView;
    }

    @Override
    public ImportExportService getImportExportService() {
        return importExportService;
    }

    @Override
    public SqlExporter getSqlExporter() {
        return sqlExporter;
    }

    @Override
    public ConnectionPanel getConnectionPanel() {
        return connectionPanel;
    }

    @Override
    public ProgressJobFactory getJobFactory() {
        return jobFactory;
    }

    @Override
    public EvaluationContext getEvaluationContext() {
        return new DocumentSerializer();
    }

    public DataMaskingController getDataMaskingController() {
        return dataMaskingController;
    }

    public ScriptRunner getScriptRunner() {
        return scriptRunner;
    }

    /**
     * Refreshes the databases of the given items in the connection tree.
     */
    final void refreshSelection(List changeEvents) {
        // A set removes repeated database names, so each database is refreshed once. For example,
        // events for sales.a, sales.b and hr.c give two refreshes, sales and hr. The connection of
        // the first event is used for all of them.
        if (changeEvents == null || changeEvents.isEmpty()) {
            return;
        }
        Set<String> dbsToRefresh = new HashSet<>();
        changeEvents.forEach((Consumer<NamespaceNode>) droppedItem -> dbsToRefresh.add(droppedItem.getDatabaseName()));
        dbsToRefresh.forEach(db -> appWindow.getTreeWrapper().refreshConnection(((NamespaceNode) changeEvents.get(0)).getConnection(), db));
    }

    public CollectionInfo findCollectionInfo(Connection2 conn, String dbName, String colName) {
        // Matches connections by the id of their connection info. The loop stops after the first
        // matching connection whether or not the collection is found there, and returns null when
        // no node matches.
        for (ConnectionNode connectionNode : (List<ConnectionNode>) getConnectionItems()) {
            if (!connectionNode.getConnection().getConnectionInfo().getId().equals(conn.getConnectionInfo().getId())) {
                continue;
            }
            DatabaseNode db = connectionNode.getDatabase(dbName);
            if (db != null) {
                CollectionInfo collInfo = db.getCollection(colName);
                if (collInfo != null) {
                    return collInfo;
                }
            }
            break;
        }
        return null;
    }

    /**
     * A missing index name is generated from the keys before the tasks start, so both tasks use
     * the same name. The one-element flag array is shared: the update task can see what the create
     * task records in it.
     */
    private void createIndexInternal(final MongoConnection connection, final String targetDb, final String collectionName,
            final Document keys, final IndexOptions opts, final boolean reindex, final String notes,
            Function cancellable, Consumer callBack) {

        if (opts.getName() == null) {
            opts.name(MongoHelpers.generateIndexName(keys));
        }
        final String indexName = opts.getName();

        final boolean[] createFailure = new boolean[] { false };

        AsyncTasks.startTask(new CreateIndexTask(this, connection, targetDb, collectionName, reindex, notes, createFailure, keys, opts,
                indexName), null, new IndexUpdateTask(this, connection, targetDb, collectionName, createFailure, notes, indexName, opts, cancellable, callBack));

    }

    /**
     * Runs on the pool thread. A server error is thrown from here into the future chain of
     * createCollection.
     */
    private MongoCollection createCollectionOnServer(DatabaseNode finalDatabase, String targetCollectionName, MongoConnection connection, CreateCollectionOptions options) {
        MongoDatabase db = connection.getDatabase(finalDatabase.getName());
        db.createCollection(targetCollectionName, options);
        return db.getCollection(targetCollectionName);
    }

    /**
     * Only index entries that have a name are kept. The hidden and clustered flags come from
     * whether those keys are present in the entry.
     */
    private List readIndexes(MongoCollection mongoColl) {
        List indexInfos = new ArrayList<>();
        Iterator it = mongoColl.listIndexes().iterator();
        while (it.hasNext()) {
            Document index = (Document) it.next();
            if (index.containsKey("name")) {
                indexInfos.add(new IndexInfo(index.getString("name"),
                        index.containsKey("hidden"),
                        index.containsKey("clustered")));
            }
        }
        return indexInfos;
    }

    /**
     * whenComplete runs on a pool thread, and SWT widgets may be touched only on the UI thread, so
     * the result is posted to the UI thread.
     */
    private void finishCreateCollection(List indexInfos, Throwable t, DatabaseNode finalDatabase, String targetCollectionName, boolean timeSeriesCollection, MongoConnection connection, String notes) {
        Display.getDefault().asyncExec(() ->  onCollectionCreated(indexInfos, t, finalDatabase, targetCollectionName, timeSeriesCollection, connection, notes));
    }

    /**
     * Adds the new collection node on success, or shows the error on failure. In either case the
     * database's part of the tree is refreshed from the server.
     */
    private void onCollectionCreated(List indexInfos, Throwable t, DatabaseNode finalDatabase, String targetCollectionName,
                                     boolean timeSeriesCollection, MongoConnection connection, String notes) {
        if (t == null) {
            appWindow.addCollectionNode(finalDatabase, targetCollectionName, timeSeriesCollection, indexInfos, notes);
        } else {
            appWindow.showCollectionError(t);
        }
        appWindow.getTreeWrapper().refreshConnection(connection, finalDatabase.getName());
    }

    /**
     * Queues a close for each connected node, stops the executor from taking new work, and waits
     * up to five seconds. It then stops what is left; shutdownNow interrupts running closes and
     * returns those never started, whose count is logged. An interrupted wait is logged and the
     * shutdown continues.
     */
    public void dispose() {
        // close all the connections asynchronously
        for (final ConnectionNode connectionNode: (List<ConnectionNode>) getConnectionItems()) {
            final MongoConnection connection = connectionNode.getConnection();
            if (null != connection && connection.isConnected()) {
                executor.submit(() -> {
                    connectionManager.closeConnection(connection);
                });
            }
        }
        executor.shutdown();
        try {
            if (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
                Logger.debug("Could not finish closing connections in time, moving on.");
            }
        } catch (InterruptedException e) {
            Logger.warn(e, "An error occurred while trying to close all connections.");
        }
        final List<Runnable> remaining = executor.shutdownNow();
        Logger.debug("Remaining disconnect requests: " + remaining.size());

        // Shared executors are stopped last, after the connection closes have had their chance to
        // run.
        SharedExecutors.shutdownAll();
    }

    /**
     * Marks a connection as waiting to be reopened; isPendingConnectionId reads the mark and
     * onConnectionRestored clears it.
     */
    public void addPendingConnectionId(UUID id) {
        pendingConnectionIds.add(id);
    }

    public boolean isPendingConnectionId(UUID id) {
        return pendingConnectionIds.contains(id);
    }

    /** A connection whose node was restored in the tree is no longer waiting to be reopened. */
    public void onConnectionRestored(UUID id) {
        pendingConnectionIds.remove(id);
    }

    /**
     * Drops all marks at once.
     */
    public void clearPendingConnectionIds() {
        pendingConnectionIds.clear();
    }

    /**
     * Called from the constructor. With the SSH credential licence feature, the manager is
     * initialised from the connection info repository, and only an error is logged when that
     * repository is missing. Without the feature, the default manager is used. Any exception is
     * logged and shown in an error dialog instead of stopping construction.
     */
    public void initCredentialManager() {
        try {
            if (LicenseChecker.hasFeature(LicenseFeature.SSH_CREDENTIAL_MANAGEMENT)) {
                if (connectionManager.getConnectionInfoRepository() != null) {
                    CredentialManager.initialize(connectionManager.getConnectionInfoRepository());
                } else {
                    Logger.error("Connection Info Repository is not available!");
                }
            } else {
                CredentialManager.initializeDefault();
            }
        } catch (Exception e) {
            Logger.error("Not able to create credential. " + e);
            MessageDialogs.showError(AppWindow.getShell(), "Failed to start credential manager",
                    e.getMessage());
        }
    }
}
