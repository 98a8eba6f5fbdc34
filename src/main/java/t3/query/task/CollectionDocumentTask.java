/*
 * Builds a comparison row for a key by pairing the live target document with that document's
 * deleted version, which is recovered from the encrypted history store for the source collection.
 * DocumentTask.run calls buildRow only for keys that are not in the job's recorded changes.
 */
package t3.query.task;

import org.bson.Document;

import app.evnorio.MatchRuleList;
import app.evnorio.StageNode;
import t3.compare.result.entry.DiffEntry;
import sync.view.DiffTreePair;
import sync.view.RowPair;
import app.capture.NanoTimeId;
import app.sync.SyncJob;
import app.restore.document.DocumentParser;
import app.cache.secure.EncryptedStore;
import app.cache.secure.StoreException;

public class CollectionDocumentTask extends DocumentTask {

    public CollectionDocumentTask(SyncJob source) {
        super(source);
    }

    @Override
    protected DiffTreePair buildRow(DiffEntry k, StageNode comparator)
            throws StoreException {
        var store = source.getQuery();
        var epochSecond = source.getSource();
        var connection = source.getConnection();
        var config = source.getTarget();
        MatchRuleList ignoredFields = config.getIgnoredFields();
        String checkedCollection = config.getSourceConfig()
                .getCollectionName();
        Object key = k.getId();
        Document doc = comparator.fetchDocument(key, config.getTargetConfig(), connection);
        // The deletion is looked up by the key's string form, the job's NanoTimeId and the source
        // collection name. The restored deletion becomes the left side of the pair and the fetched
        // document the right side.
        Document deleted = parseDeletion(key
                .toString(), epochSecond, checkedCollection, store);
        return comparator.compare(new RowPair(deleted, doc), k, ignoredFields);
    }

    protected Document parseDeletion(String docId, NanoTimeId nti, String checkedCollection,
            EncryptedStore store) throws StoreException {
        try {
            // A missing record throws inside the try, so it also reaches the caller wrapped in
            // StoreException, as a parsing failure does.
            return DocumentParser
                    .parseDocument(store.findDeletion(checkedCollection, docId, nti)
                            .orElseThrow(() -> new RuntimeException("No such document with id: " + docId + " in Collection History")));
        } catch (Exception e) {
            throw new StoreException(e);
        }
    }
}
