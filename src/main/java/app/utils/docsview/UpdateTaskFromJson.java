package app.utils.docsview;

import java.util.List;

import org.bson.Document;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.result.UpdateResult;

import app.utils.connman.Connection2;

/**
 * Runs an update typed in the update dialog: query and update document (or pipeline, kept under
 * "updatePipe"), with the upsert and multi flags.
 */
class UpdateTaskFromJson extends WritableOperation {

    final Connection2 connection;
    final String dbName;
    final String collName;
    final boolean usePipeline;
    final boolean multiDocs;
    final boolean upsert;
    final Document query;
    final Document update;

    UpdateTaskFromJson(DocsViewControllerMongo host, Connection2 connection, String dbName, String collName,
            boolean usePipeline, boolean multiDocs, boolean upsert, Document query, Document update) {
        super(host);
        this.connection = connection;
        this.dbName = dbName;
        this.collName = collName;
        this.usePipeline = usePipeline;
        this.multiDocs = multiDocs;
        this.upsert = upsert;
        this.query = query;
        this.update = update;
    }

    @Override
    public void execute() {
        MongoCollection<Document> coll = host.collectionOf(connection, dbName, collName);
        UpdateResult result;
        if (usePipeline) {
            List<Document> pipeline;
            try {
                pipeline = update.getList("updatePipe", Document.class);
            } catch (Exception e) {
                throw new IllegalStateException("Need an array with valid aggregation stages.");
            }
            result = host.applyPipelineUpdate(coll, multiDocs, upsert, query, pipeline);
        } else {
            result = host.applyUpdate(coll, multiDocs, upsert, query, update);
        }
        setUpdateResult(result);
        // An upsert that inserted counts as one changed document.
        progress = result.getModifiedCount() + (result.getUpsertedId() != null ? 1 : 0);
    }
}
