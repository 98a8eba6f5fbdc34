/*
 * Reconstructs each document as it was at the job's point in history and compares it with the live
 * target document. When the target document exists, the stored update record is applied onto it.
 * When the target has no such document, the filter part of the decoded update serves as the
 * restored version.
 */
package t3.query.task;

import org.bson.Document;

import app.evnorio.MatchRuleList;
import app.evnorio.StageNode;
import t3.compare.result.entry.DiffEntry;
import sync.view.DiffTreePair;
import sync.view.RowPair;
import app.sync.SyncJob;
import app.restore.document.RestoreDocuments;
import app.cache.secure.StoreException;

public class HistoryDocumentTask extends DocumentTask {


    public HistoryDocumentTask(SyncJob source) {
        super(source);
    }

    @Override
    protected DiffTreePair buildRow(DiffEntry k, StageNode comparator) throws StoreException {
        var store = source.getQuery();
        var epochSecond = source.getSource();
        var connection = source.getConnection();
        var config = source.getTarget();
        MatchRuleList ignoredFields = config.getIgnoredFields();
        String checkedCollection = config.getSourceConfig()
                .getCollectionName();
        Object key = k.getId();
        var doc = comparator.fetchDocument(key, config.getTargetConfig(), connection);
        // The update record is required even when the target document is missing. Without one, an
        // unchecked RuntimeException fails the whole job.
        var updateData = store.findUpdate(checkedCollection, key.toString(), epochSecond)
                .orElseThrow(() -> new RuntimeException("No such document with id: " + key + " in Collection History"));
        Document restored;
        if (doc != null) {
            restored = RestoreDocuments.applyDocument(updateData, doc);
        } else {
            restored = RestoreDocuments.buildUpdates(updateData)
                    .filter;
        }
        // The restored version is the left side and the live document, which may be null, is the
        // right side.
        return comparator.compare(new RowPair(restored, doc), k, ignoredFields);

    }
}
