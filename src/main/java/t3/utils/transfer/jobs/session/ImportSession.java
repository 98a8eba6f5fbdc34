package t3.utils.transfer.jobs.session;

import com.mongodb.ErrorCategory;
import com.mongodb.MongoWriteException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;
import com.mongodb.client.result.UpdateResult;

import org.bson.Document;

import app.utils.connman.Connection;
import app.utils.connman.DatabaseClient;
import app.utils.connman.provider.ConnectionRef;
import app.utils.document.DocumentField;
import app.utils.uuid.DocumentConverter;
import dbtool.utils.export.ImportConflictMode;
import t3.utils.transfer.pipeline.sink.ImportContext;
import t3.utils.transfer.pipeline.sink.ImportSinkSource;

/**
 * Writes imported documents into one collection, handling documents whose _id already exists the
 * way the chosen conflict mode says. The connection of a reference is taken on start and given
 * back on close.
 */
public class ImportSession implements ImportSinkSource {

    private final Connection connection;
    private final ConnectionRef connectionRef;
    private final String database;
    private final String collectionName;
    private final ImportConflictMode conflictMode;
    private MongoCollection<Document> collection;
    private boolean refTaken;

    public ImportSession(Connection connection, String database, String collection, ImportConflictMode conflictMode) {
        this.connection = connection;
        this.connectionRef = null;
        this.database = database;
        this.collectionName = collection;
        this.conflictMode = conflictMode;
    }

    public ImportSession(ConnectionRef connectionRef, String database, String collection, ImportConflictMode conflictMode) {
        this.connection = null;
        this.connectionRef = connectionRef;
        this.database = database;
        this.collectionName = collection;
        this.conflictMode = conflictMode;
    }

    /** Opens the collection and drops or clears it first when the mode asks for that. */
    @Override
    public void start() {
        MongoDatabase db;
        if (connection != null) {
            db = connection.getDatabase(database);
        } else {
            // The pool's openers hand out live connections, which serve databases.
            Object live;
            try {
                live = connectionRef.getConnection();
            } catch (Exception e) {
                throw new IllegalStateException("Could not connect to the import target: " + e.getMessage(), e);
            }
            refTaken = true;
            db = ((DatabaseClient) live).getDatabase(database);
        }
        collection = db.getCollection(collectionName);
        if (conflictMode == ImportConflictMode.DROP_EXISTING_COLLECTION) {
            collection.drop();
        } else if (conflictMode == ImportConflictMode.CLEAR_EXISTING_COLLECTION) {
            collection.deleteMany(new Document());
        }
    }

    @Override
    public void accept(DocumentField document, ImportContext context) {
        Document doc = DocumentConverter.toDocument(document);
        switch (conflictMode) {
            case ALWAYS_INSERT_WITH_NEW_ID:
                doc.remove("_id");
                collection.insertOne(doc);
                break;
            case OVERWRITE_EXISTING:
                if (doc.containsKey("_id")) {
                    UpdateResult result = collection.replaceOne(Filters.eq("_id", doc.get("_id")), doc,
                            new ReplaceOptions().upsert(true));
                    if (result.getMatchedCount() > 0) {
                        context.addReplaced();
                    }
                } else {
                    collection.insertOne(doc);
                }
                break;
            default:
                try {
                    collection.insertOne(doc);
                } catch (MongoWriteException e) {
                    if (ErrorCategory.fromErrorCode(e.getCode()) != ErrorCategory.DUPLICATE_KEY) {
                        throw e;
                    }
                    if (conflictMode == ImportConflictMode.SKIP) {
                        context.addSkipped();
                    } else if (conflictMode == ImportConflictMode.INSERT_WITH_NEW_ID_ON_CLASH) {
                        doc.remove("_id");
                        collection.insertOne(doc);
                    } else {
                        // ABORT, and the drop/clear modes where the clash is within the imported data
                        throw e;
                    }
                }
        }
    }

    /** Every document is written as it comes, so nothing is left to flush. */
    @Override
    public void finish(ImportContext context) {
        collection = null;
    }

    @Override
    public void close() {
        collection = null;
        if (refTaken) {
            refTaken = false;
            connectionRef.release();
        }
    }
}
