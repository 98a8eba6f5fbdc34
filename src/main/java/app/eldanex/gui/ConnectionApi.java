package app.eldanex.gui;

import com.google.common.util.concurrent.ListenableFuture;
import com.mongodb.client.model.ClusteredIndexOptions;
import com.mongodb.client.model.TimeSeriesOptions;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.widgets.Shell;

import app.utils.connman.ConnectSource;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionManager;
import app.utils.connman.MongoConnection;
import app.utils.connman.ProgressTask;
import app.utils.connman.SqlConnectionManager;
import app.utils.docsview.DocsViewControllerMongo;
import app.utils.document.DocumentField;
import app.utils.document.DocumentValue;
import app.utils.functions.FunctionStore;
import t3.eldanex.gui.collection.ValidatorInfo;
import t3.eldanex.gui.index.tree.IndexModel;
import t3.eldanex.gui.panels.ConnectionPanel;
import t3.utils.DbRefInfo;
import t3.utils.EvaluationContext;
import t3.utils.accel.ActionIds;
import t3.utils.connman.servers.ReplicaQuery;
import t3.utils.gridfs.GridFsTransferConfig;
import t3.utils.gridfs.TransferLimiter;
import t3.utils.progress.ProgressJobFactory;
import t3.utils.parsing.JsonParseException;
import t3.utils.mapreduce.MapReduceService;
import t3.utils.mongousers.UserRoleManager;
import t3.utils.sqlexport.SqlExporter;
import t3.utils.transfer.ImportExportService;
import t3.utils.tree.CollectionInfo;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.ViewNode;
import t3.utils.upload.GridFsFileInfo;

/**
 * What the main window asks of the connection side: connecting and disconnecting, the database,
 * collection, view, index and GridFS operations run against the server, and the shared services
 * (import/export, SQL, users, stored functions, map-reduce) that need a connection. The window
 * talks to this one object; ConnectionController implements it.
 */
public interface ConnectionApi {

    MongoConnection connectSelected(boolean silent);

    MongoConnection openConnectionById(UUID connectionId, boolean silent);

    ListenableFuture openConnectionAsync(UUID connectionId, boolean silent);

    MongoConnection connectById(UUID configId);

    MongoConnection connectProfile(ConnectionInfo profile);

    MongoConnection connectAndWait(ConnectionInfo profile, ReplicaQuery replicaQuery);

    ListenableFuture connectByIdAsync(UUID configId);

    ListenableFuture connectAsync(ConnectionInfo profile, ReplicaQuery replicaQuery);

    void connect(ConnectionInfo profile, ProgressTask task, ReplicaQuery replicaQuery, ConnectSource source);

    boolean disconnect(MongoConnection connection);

    void reconnect(MongoConnection targetConnection, Object selectedItem);

    void applyPreferences();

    void clearCollections(List collectionInfoList);

    void dropCollections(List collectionInfoList);

    void performDropCollections(List collectionInfoList);

    void renameCollection(CollectionInfo collectionInfo);

    void renameView(ViewNode viewNode);

    void createCollection(DatabaseNode targetDatabase, String targetCollectionName, boolean doCappedCollection,
                          long maxCollectionSize, long maxDocuments, String storageEngineOptions, ValidatorInfo validatorInfo,
                          Optional collationOptionsDocument, boolean timeSeriesCollection, long expireAfterSeconds,
                          TimeSeriesOptions tso, ClusteredIndexOptions clusteredIndex, String notes);

    void addGridFsBucket(DatabaseNode finalDatabase);

    void createDatabase(ConnectionNode parent);

    void dropDatabases(List databaseInfoList);

    void dropIndexes(List indexItems);

    void updateIndexHidden(List indexItems, boolean indexHidden);

    void createIndex(MongoConnection connection, String targetDb, String targetCol, IndexModel indexModel,
                     boolean reindex, String notes, Function cancellable, Consumer callBack);

    void loadIndexModel(MongoConnection connection, String targetDb, String targetCol, String indexName, Function cancellable);

    void loadCollectionOptions(MongoConnection con, String targetDb, String col, Function<ValidatorInfo, ?> cancellable);

    void modifyValidator(MongoConnection con, String targetDb, String col, ValidatorInfo validatorInfo, Consumer callBack);

    DocumentValue parseDocument(String document) throws JsonParseException;

    UserRoleManager getUserRoleManager();

    FunctionStore getFunctionStore();

    MapReduceService getMapReduceService();

    DbRefInfo extractDbRef(DocumentField field);

    boolean startUpload(MongoConnection connection, String db, String col, GridFsTransferConfig config, String targetFolder,
                        int maxWorkers, int maxQueueSize, TransferLimiter limiter, int limiterInterval);

    boolean resumeUpload(MongoConnection connection, String db, String col, GridFsTransferConfig config, String targetFolder,
                         int maxWorkers, int maxQueueSize, TransferLimiter limiter, int limiterInterval);

    boolean startUploadMarked(MongoConnection connection, String db, String col, GridFsTransferConfig config, String targetFolder,
                              boolean useFolder, int maxWorkers, int maxQueueSize, TransferLimiter limiter, int limiterInterval);

    boolean resumeUploadMarked(MongoConnection connection, String db, String col, GridFsTransferConfig config, String targetFolder,
                               boolean useFolder, int maxWorkers, int maxQueueSize, TransferLimiter limiter, int limiterInterval);

    void uploadFiles(MongoConnection connection, String database, String bucket, GridFsTransferConfig config, List fileList,
                     String targetFolder);

    void uploadList(MongoConnection connection, String database, String bucket, GridFsTransferConfig config, List fileInfoList);

    void uploadListMarked(MongoConnection connection, String db, String bucket, GridFsTransferConfig config, List fileInfoList,
                          boolean keepCollectionStructure, boolean onlyTopFiles);

    void uploadFile(MongoConnection connection, String database, String bucket, GridFsTransferConfig config, GridFsFileInfo fileInfo);

    void uploadNamedFile(MongoConnection connection, String database, String bucket, GridFsTransferConfig config,
                         GridFsFileInfo fileInfo, String targetName);

    void cancelUpload(GridFsTransferConfig config);

    boolean removeUpload(MongoConnection connection, String db, String bucket, GridFsTransferConfig config,
                         GridFsFileInfo fileInfo, String errorKey);

    void disconnectAll();

    Collection getActiveConnections();

    boolean canRunAction(ActionIds actionId);

    List getActionTargets(ActionIds actionId);

    void refreshDocsView();

    ConnectionManager getConnectionManager();

    SqlConnectionManager getSqlConnectionManager();

    void setShell(Shell shell);

    DocsViewControllerMongo getDocsView();

    ImportExportService getImportExportService();

    SqlExporter getSqlExporter();

    ConnectionPanel getConnectionPanel();

    ProgressJobFactory getJobFactory();

    EvaluationContext getEvaluationContext();
}
