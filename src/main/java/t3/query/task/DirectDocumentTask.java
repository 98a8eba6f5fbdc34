/*
 * Builds each comparison row from the history store alone, without querying the target.
 * RestoreDocuments.buildUpdates splits the stored update for the key into a filter and an update
 * document, and those two are compared with each other. Keys in the job's recorded changes are
 * handled by DocumentTask.run and never reach here.
 */
package t3.query.task;

import org.bson.Document;

import app.evnorio.MatchRuleList;
import app.evnorio.StageNode;
import t3.compare.result.entry.DiffEntry;
import sync.view.DiffTreePair;
import sync.view.RowPair;
import app.sync.SyncJob;
import app.restore.document.DocumentPair;
import app.restore.document.RestoreDocuments;
import app.cache.secure.StoreException;

public class DirectDocumentTask extends DocumentTask {

    public DirectDocumentTask(SyncJob source) {
        super(source);
    }

    @Override
    protected DiffTreePair buildRow(DiffEntry k, StageNode comparator)
            throws StoreException {
        var store = source.getQuery();
        var epochSecond = source.getSource();
        var config = source.getTarget();
        MatchRuleList ignoredFields = config.getIgnoredFields();
        String checkedCollection = config.getSourceConfig()
                .getCollectionName();
        Object key = k.getId();
        // A missing update record throws an unchecked RuntimeException, and DocumentTask.run then
        // fails the whole job.
        DocumentPair updateData = RestoreDocuments.buildUpdates(
                store.findUpdate(checkedCollection, key.toString(), epochSecond)
                        .orElseThrow(() -> new RuntimeException("No such document with id: " + key + " in Collection History")));
        Document update = updateData.update;
        Document filter = updateData.filter;
        return comparator.compare(new RowPair(filter, update), k, ignoredFields);
    }
}
