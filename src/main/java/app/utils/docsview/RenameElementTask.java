package app.utils.docsview;

import java.util.List;
import java.util.Map;

import org.bson.Document;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.result.UpdateResult;

import app.utils.connman.Connection2;
import app.utils.document.DocumentField2;
import app.utils.uuid.DocumentSerializer;

/**
 * Renames a field of an object that sits inside an array, where $rename cannot reach: the object
 * is read from the stored document, rebuilt with the key renamed in its place (the order of the
 * keys is kept) and written back with $set.
 */
class RenameElementTask extends WritableOperation {

    final Document query;
    final Connection2 connection;
    final String dbName;
    final String collName;
    final Object docId;
    final List<? extends DocumentField2> parentPath;
    final String newName;
    final String oldName;
    final String oldFullPath;
    final String newFullPath;

    RenameElementTask(DocsViewControllerMongo host, Document query, Connection2 connection, String dbName, String collName,
            Object docId, List<? extends DocumentField2> parentPath, String newName, String oldName, String oldFullPath,
            String newFullPath) {
        super(host);
        this.query = query;
        this.connection = connection;
        this.dbName = dbName;
        this.collName = collName;
        this.docId = docId;
        this.parentPath = parentPath;
        this.newName = newName;
        this.oldName = oldName;
        this.oldFullPath = oldFullPath;
        this.newFullPath = newFullPath;
    }

    @Override
    public void execute() {
        MongoCollection<Document> coll = host.collectionOf(connection, dbName, collName);
        Document stored = coll.find(query).first();
        if (stored == null)
            throw new IllegalStateException("Could not find document with id '" + docId + "'");
        Object parent = DocumentSerializer.getNestedValue(stored, parentPath);
        if (!(parent instanceof Document) || !((Document) parent).containsKey(oldName))
            throw new IllegalStateException("Could not find field '" + oldFullPath + "' in the stored document");
        if (((Document) parent).containsKey(newName))
            throw new IllegalStateException("The field '" + newFullPath + "' exists already");

        Document renamed = new Document();
        for (Map.Entry<String, Object> e : ((Document) parent).entrySet()) {
            renamed.append(e.getKey().equals(oldName) ? newName : e.getKey(), e.getValue());
        }
        String parentFullPath = oldFullPath.substring(0, Math.max(oldFullPath.lastIndexOf('.'), 0));
        UpdateResult result = coll.updateOne(query, new Document("$set", new Document(parentFullPath, renamed)));
        setUpdateResult(result);
        progress = result.getModifiedCount();
    }
}
