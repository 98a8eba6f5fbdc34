package app.utils.docsview;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.MongoCommandException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.result.UpdateResult;

import app.utils.connman.Connection2;

/**
 * A field edit sent to the server (set, unset, rename, push, pop). The progress of the task is the
 * number of documents the update modified.
 */
abstract class UpdateTask extends WritableOperation {

    final Connection2 connection;
    final String dbName;
    final String collName;
    final Document query;
    final Document update;
    final boolean isMulti;

    UpdateTask(DocsViewControllerMongo host, Connection2 connection, String dbName, String collName, Document query,
            Document update, boolean isMulti) {
        super(host);
        this.connection = connection;
        this.dbName = dbName;
        this.collName = collName;
        this.query = query;
        this.update = update;
        this.isMulti = isMulti;
    }

    MongoCollection<Document> collection() {
        return host.collectionOf(connection, dbName, collName);
    }

    /**
     * Sends the update as the pipeline; a server that refuses update pipelines (MongoDB before
     * 4.2, or a server that has none) gets the same change as the classic update instead.
     */
    UpdateResult applyPipelineOrClassic(MongoCollection<Document> coll, Document q, List<Document> pipeline,
            Document classic) {
        try {
            return host.applyPipelineUpdate(coll, isMulti, false, q, pipeline);
        } catch (MongoCommandException e) {
            Logger.debug("update pipeline refused ({0}), sending the classic update", e.getErrorMessage());
            return host.applyUpdate(coll, isMulti, false, q, classic);
        }
    }

    void finish(UpdateResult result) {
        setUpdateResult(result);
        progress = result.getModifiedCount();
    }

    /**
     * The update as an update pipeline when it only sets and unsets fields: $set values are taken
     * literally ($literal), so a value such as "$a" is stored as text, not read as a field.
     * Null when the update uses any other operator, or a path steps into an array by index
     * ("tags.1"): a pipeline stage would read the index as a field name of every element.
     */
    static List<Document> toPipeline(Document update) {
        List<Document> pipeline = new ArrayList<>();
        for (Map.Entry<String, Object> op : update.entrySet()) {
            if (!(op.getValue() instanceof Document))
                return null;
            Document fields = (Document) op.getValue();
            for (String path : fields.keySet()) {
                if (path.matches("(.*\\.)?\\d+(\\..*)?"))
                    return null;
            }
            if ("$set".equals(op.getKey())) {
                Document set = new Document();
                fields.forEach((k, v) -> set.append(k, new Document("$literal", v)));
                pipeline.add(new Document("$set", set));
            } else if ("$unset".equals(op.getKey())) {
                pipeline.add(new Document("$unset", new ArrayList<>(fields.keySet())));
            } else {
                return null;
            }
        }
        return pipeline;
    }
}
