package app.utils.docsview;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.result.DeleteResult;

import app.capture.ActionType;
import app.capture.CaptureContext;
import app.capture.CaptureResult;
import app.capture.CaptureTaskBuilder;
import app.capture.DataCapture;
import app.utils.connman.Connection2;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.uuid.DocumentSerializer;
import app.utils.uuid.async.AsyncTask;

/**
 * Deletes a selection: the whole documents selected (filter is their _id list, null when none)
 * and, inside the other documents, the selected fields and array elements. The delete result
 * counts the whole documents; progress counts whole documents and touched documents. The whole
 * documents go to the collection's history first when it records deletions.
 */
class DeleteByIdsTask extends WritableOperation {

    final Connection2 connection;
    final String dbName;
    final String collName;
    final Document filter;
    final LinkedHashMap<DocumentField, Pair<List<DocumentField2>, Map<ArrayField, List<Integer>>>> parts;

    DeleteByIdsTask(DocsViewControllerMongo host, Connection2 connection, String dbName, String collName,
            Document filter, LinkedHashMap<DocumentField, Pair<List<DocumentField2>, Map<ArrayField, List<Integer>>>> parts) {
        super(host);
        this.connection = connection;
        this.dbName = dbName;
        this.collName = collName;
        this.filter = filter;
        this.parts = parts;
    }

    @Override
    public void execute() {
        MongoCollection<Document> coll = host.collectionOf(connection, dbName, collName);
        // The whole documents are captured first (when history records deletions), then deleted,
        // then the action is stored with the delete's count, as updates are.
        CaptureContext context = new CaptureTaskBuilder()
            .withConnection(connection)
            .withCollectionName(collName)
            .withDatabaseName(dbName)
            .withEventType(ActionType.Delete)
            .withQuery(filter)
            .withReadOnly(host.readOnlyPolicy.isReadOnly())
            .build();
        Optional<CaptureResult> pendingCapture = filter == null ? Optional.empty()
            : (Optional<CaptureResult>) DataCapture.captureIfEnabled(context, Optional.empty()).join();
        DeleteResult deleted = filter == null ? DeleteResult.acknowledged(0) : coll.deleteMany(filter);
        pendingCapture.ifPresent(captureResult -> DataCapture.onDeleted(context, captureResult, deleted));
        long count = deleted.getDeletedCount();
        if (parts != null) {
            DocumentSerializer serializer = new DocumentSerializer();
            for (Map.Entry<DocumentField, Pair<List<DocumentField2>, Map<ArrayField, List<Integer>>>> e : parts.entrySet()) {
                Object id = e.getKey().evaluateSelf(serializer);
                count += host.removeFieldsAndElements(coll, id, e.getValue().getSecond(), e.getValue().getFirst(), connection);
            }
        }
        progress = count;
        setDeleteResult(deleted);
    }
}
