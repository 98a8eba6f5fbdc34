package app.utils.docsview;

import java.util.Optional;

import org.bson.Document;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.result.UpdateResult;

import app.capture.CaptureSettings;
import app.capture.UpdateType;
import app.utils.connman.Connection2;

/**
 * Sets a new value at a path. When the path's parent is missing or not an object in the current
 * document, prepare (a $set of {} on that parent) is first applied to the document (idQuery);
 * then the value is set in the documents of the scope: many with useQuery, else the one the
 * query names.
 */
class AddValueTask extends WritableOperation {

    final Connection2 connection;
    final String dbName;
    final String collName;
    final Document prepare;
    final Document idQuery;
    final Optional<CaptureSettings> capture;
    final Document query;
    final Document update;
    final boolean useQuery;

    AddValueTask(DocsViewControllerMongo host, Connection2 connection, String dbName, String collName, Document prepare,
            Document idQuery, Optional<CaptureSettings> capture, Document query, Document update, boolean useQuery) {
        super(host);
        this.connection = connection;
        this.dbName = dbName;
        this.collName = collName;
        this.prepare = prepare;
        this.idQuery = idQuery;
        this.capture = capture == null ? Optional.empty() : capture;
        this.query = query;
        this.update = update;
        this.useQuery = useQuery;
    }

    @Override
    public void execute() {
        MongoCollection<Document> coll = host.collectionOf(connection, dbName, collName);
        if (prepare != null) {
            EditCapture.update(host, connection, dbName, collName, UpdateType.FieldUpdate, idQuery, prepare, false, capture,
                    () -> coll.updateOne(idQuery, prepare));
        }
        UpdateResult result = EditCapture.update(host, connection, dbName, collName, UpdateType.FieldUpdate, query, update,
                useQuery, capture, () -> host.applyUpdate(coll, useQuery, false, query, update));
        setUpdateResult(result);
        progress = result.getModifiedCount();
    }
}
