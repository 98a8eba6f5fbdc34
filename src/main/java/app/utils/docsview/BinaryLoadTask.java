package app.utils.docsview;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;

import org.bson.BsonBinarySubType;
import org.bson.Document;
import org.bson.types.Binary;

import com.mongodb.client.result.UpdateResult;

import app.utils.connman.Connection2;
import app.utils.document.DocumentField2;

/**
 * Replaces a binary value with the bytes of a file; the value keeps its binary subtype. Any
 * failure (reading the file, writing the value) goes to the caller's consumer.
 */
class BinaryLoadTask extends WritableOperation {

    final File file;
    final Consumer<Exception> onFailure;
    final DocumentField2 field;
    final String path;
    final Connection2 connection;
    final String dbName;
    final String collName;
    final Document query;

    BinaryLoadTask(DocsViewControllerMongo host, File file, Consumer<Exception> onFailure, DocumentField2 field,
            String path, Connection2 connection, String dbName, String collName, Document query) {
        super(host);
        this.file = file;
        this.onFailure = onFailure;
        this.field = field;
        this.path = path;
        this.connection = connection;
        this.dbName = dbName;
        this.collName = collName;
        this.query = query;
    }

    @Override
    public void execute() {
        try {
            byte[] data = Files.readAllBytes(file.toPath());
            Object old = field.getValue();
            byte subtype = old instanceof Binary ? ((Binary) old).getType() : BsonBinarySubType.BINARY.getValue();
            Document update = new Document("$set", new Document(path, new Binary(subtype, data)));
            UpdateResult result = host.collectionOf(connection, dbName, collName).updateOne(query, update);
            setUpdateResult(result);
            progress = result.getModifiedCount();
        } catch (Exception e) {
            if (onFailure != null)
                onFailure.accept(e);
            throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e.getMessage(), e);
        }
    }
}
