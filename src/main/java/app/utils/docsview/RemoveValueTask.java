package app.utils.docsview;

import java.util.List;
import java.util.Optional;

import org.bson.Document;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.result.UpdateResult;

import app.capture.CaptureSettings;
import app.capture.UpdateType;
import app.utils.connman.Connection2;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField2;
import app.utils.uuid.DocumentSerializer;
import t3.utils.mongo.json.parser.JsonParser2;

/**
 * Removes every element equal to a value from an array of one document ($pull). The value is
 * typed as shell JSON ("5", "'a'", "{x: 1}").
 */
class RemoveValueTask extends WritableOperation {

    final Connection2 connection;
    final String dbName;
    final String collName;
    final Object idValue;
    final List<? extends DocumentField2> path;
    final String value;
    final ArrayField array;
    final CaptureSettings capture;

    RemoveValueTask(DocsViewControllerMongo host, Connection2 connection, String dbName, String collName, Object idValue,
            List<? extends DocumentField2> path, String value, ArrayField array, CaptureSettings capture) {
        super(host);
        this.connection = connection;
        this.dbName = dbName;
        this.collName = collName;
        this.idValue = idValue;
        this.path = path;
        this.value = value;
        this.array = array;
        this.capture = capture;
    }

    @Override
    public void execute() {
        Object element;
        try {
            element = new DocumentSerializer().serializeValue(new JsonParser2().parse(value, true));
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid value: " + e.getMessage(), e);
        }
        StringBuilder fullPath = new StringBuilder();
        for (DocumentField2 step : path) {
            if (fullPath.length() > 0)
                fullPath.append('.');
            fullPath.append(step.getName());
        }
        Document query = new Document("_id", idValue);
        Document update = new Document("$pull", new Document(fullPath.toString(), element));
        MongoCollection<Document> coll = host.collectionOf(connection, dbName, collName);
        UpdateResult result = EditCapture.update(host, connection, dbName, collName, UpdateType.ArrayFieldRemove, query,
                update, false, Optional.ofNullable(capture), () -> coll.updateOne(query, update));
        setUpdateResult(result);
        progress = result.getModifiedCount();
    }
}
