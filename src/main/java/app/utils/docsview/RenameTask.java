package app.utils.docsview;

import java.util.List;
import java.util.Optional;

import org.bson.Document;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.result.UpdateResult;

import app.capture.CaptureSettings;
import app.capture.UpdateType;
import app.utils.connman.Connection2;

/**
 * Renames a field ($rename) in the documents of the scope: many with useQuery, else the one the
 * query names. With usePipeline the rename is written as set-then-unset pipeline stages.
 */
class RenameTask extends WritableOperation {

    final Connection2 connection;
    final String dbName;
    final String collName;
    final Document query;
    final Document update;
    final boolean useQuery;
    final CaptureSettings capture;
    final boolean usePipeline;

    RenameTask(DocsViewControllerMongo host, Connection2 connection, String dbName, String collName, Document query,
            Document update, boolean useQuery, CaptureSettings capture, boolean usePipeline) {
        super(host);
        this.connection = connection;
        this.dbName = dbName;
        this.collName = collName;
        this.query = query;
        this.update = update;
        this.useQuery = useQuery;
        this.capture = capture;
        this.usePipeline = usePipeline;
    }

    @Override
    public void execute() {
        MongoCollection<Document> coll = host.collectionOf(connection, dbName, collName);
        UpdateResult result = EditCapture.update(host, connection, dbName, collName, UpdateType.FieldRename, query, update,
                useQuery, Optional.ofNullable(capture), () -> {
                    if (usePipeline) {
                        Document rename = (Document) update.get("$rename");
                        Document set = new Document();
                        rename.forEach((from, to) -> set.append((String) to, "$" + from));
                        List<Document> pipeline = List.of(new Document("$set", set),
                                new Document("$unset", List.copyOf(rename.keySet())));
                        return host.applyPipelineUpdate(coll, useQuery, false, query, pipeline);
                    }
                    return host.applyUpdate(coll, useQuery, false, query, update);
                });
        setUpdateResult(result);
        progress = result.getModifiedCount();
    }
}
