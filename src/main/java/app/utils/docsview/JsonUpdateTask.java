package app.utils.docsview;

import java.util.List;
import java.util.function.BiConsumer;

import org.bson.Document;

import app.capture.CaptureSettings;
import app.utils.connman.Connection2;
import app.utils.document.DocumentField;
import app.utils.uuid.DocumentConverter;
import app.utils.uuid.DocumentSerializer;

/**
 * Stores a document edited as JSON (see DocsViewControllerMongo.updateFromJson), then reads it back
 * into result[0] so the view can show what the server holds. When the user's query is given and
 * the document no longer matches it, result[0] stays null.
 */
class JsonUpdateTask extends WritableOperation {

    final Connection2 connection;
    final String dbName;
    final String collName;
    final DocumentField oldRoot;
    final DocumentField newRoot;
    final BiConsumer<String, String> errorListener;
    final CaptureSettings capture;
    final Document usersQuery;
    final DocumentField[] result;

    JsonUpdateTask(DocsViewControllerMongo host, Connection2 connection, String dbName, String collName,
            DocumentField oldRoot, DocumentField newRoot, BiConsumer<String, String> errorListener, CaptureSettings capture,
            Document usersQuery, DocumentField[] result) {
        super(host);
        this.connection = connection;
        this.dbName = dbName;
        this.collName = collName;
        this.oldRoot = oldRoot;
        this.newRoot = newRoot;
        this.errorListener = errorListener;
        this.capture = capture;
        this.usersQuery = usersQuery;
        this.result = result;
    }

    @Override
    public void execute() {
        DocumentSerializer serializer = new DocumentSerializer();
        Object newId = newRoot.evaluateSelf(serializer);
        Object id = newId != null ? newId : oldRoot.evaluateSelf(serializer);
        progress = host.updateFromJson(connection, dbName, collName, oldRoot, newRoot, errorListener, capture);

        Document byId = new Document("_id", id);
        Document filter = usersQuery == null || usersQuery.isEmpty() ? byId : new Document("$and", List.of(usersQuery, byId));
        Document stored = host.collectionOf(connection, dbName, collName).find(filter).first();
        if (stored != null) {
            DocumentField fresh = DocumentConverter.toRootField(stored);
            fresh.setName(oldRoot.getName());
            result[0] = fresh;
        }
    }
}
