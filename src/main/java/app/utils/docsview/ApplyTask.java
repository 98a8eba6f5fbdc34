package app.utils.docsview;

import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.ReplaceOptions;
import com.mongodb.client.result.UpdateResult;

import app.utils.connman.Connection2;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.uuid.DocumentSerializer;

/**
 * Copies one compared field (or a whole document) from the source document to the target document
 * it was compared with (the one with the same key when none was): the field is set on the target
 * when the source holds it and removed from the target when it does not; a whole document replaces
 * the target (or is inserted). The mode the compare view passes is logged with the write.
 */
class ApplyTask extends WritableOperation {

    final Connection2 source;
    final String sourceDb;
    final String sourceCol;
    final String idName;
    final Object idValue;
    final DocumentField2 node;
    final Connection2 target;
    final String targetDb;
    final String targetCol;
    final Object mode;

    ApplyTask(DocsViewControllerMongo host, Connection2 source, String sourceDb, String sourceCol, String idName,
            Object idValue, DocumentField2 node, Connection2 target, String targetDb, String targetCol, Object mode) {
        super(host);
        this.source = source;
        this.sourceDb = sourceDb;
        this.sourceCol = sourceCol;
        this.idName = idName;
        this.idValue = idValue;
        this.node = node;
        this.target = target;
        this.targetDb = targetDb;
        this.targetCol = targetCol;
        this.mode = mode;
    }

    @Override
    public void execute() {
        progress = apply(host, source, sourceDb, sourceCol, target, targetDb, targetCol, idName, idValue, List.of(node), mode);
    }

    /** Applies the nodes of one document; returns the number of target documents changed. */
    static long apply(DocsViewControllerMongo host, Connection2 source, String sourceDb, String sourceCol,
            Connection2 target, String targetDb, String targetCol, String idName, Object idValue,
            List<DocumentField2> nodes, Object mode) {
        Document key = new Document(idName, idValue);
        Document stored = host.collectionOf(source, sourceDb, sourceCol).find(key).first();
        // The document compared with is written, whatever its key (two documents of one collection
        // have two); one with no key of its own (none was matched) takes the source's.
        DocumentField2 other = nodes.isEmpty() || nodes.get(0).getRecord() == null ? null : nodes.get(0).getRecord().getPrev();
        Object otherId = other instanceof DocumentField ? ((DocumentField) other).evaluateSelf(new DocumentSerializer()) : null;
        Document targetKey = otherId == null ? key : new Document(idName, otherId);
        MongoCollection<Document> targetColl = host.collectionOf(target, targetDb, targetCol);
        Logger.debug("apply {0} node(s) of {1} to {2}.{3} ({4})", nodes.size(), key, targetDb, targetCol, mode);
        long changed = 0;
        for (DocumentField2 node : nodes) {
            UpdateResult result;
            if (node instanceof DocumentField) {
                if (stored == null)
                    throw new IllegalStateException("The source document " + key.toJson() + " no longer exists");
                Document replacement = new Document(stored);
                replacement.putAll(targetKey);
                result = targetColl.replaceOne(targetKey, replacement, new ReplaceOptions().upsert(true));
            } else {
                Object value = stored == null ? null : DocumentSerializer.getNestedValue(stored, (List<DocumentField2>) node.getNodePath());
                boolean present = value != null || stored != null && hasPath(stored, node.describe());
                Document update = present ? new Document("$set", new Document(node.describe(), value))
                        : new Document("$unset", new Document(node.describe(), ""));
                result = targetColl.updateOne(targetKey, update);
            }
            changed += result.getModifiedCount() + (result.getUpsertedId() != null ? 1 : 0);
        }
        return changed;
    }

    private static boolean hasPath(Document doc, String path) {
        Object current = doc;
        for (String step : path.split("\\.")) {
            if (!(current instanceof Document) || !((Document) current).containsKey(step))
                return false;
            current = ((Document) current).get(step);
        }
        return true;
    }
}
