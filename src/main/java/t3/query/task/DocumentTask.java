/*
 * Runs one page of a SyncJob's keys as a Runnable and turns each key into a DiffTreePair. On
 * success the full list goes to the job; on any failure the job gets the error instead. For each
 * key it first checks the job's recorded changes and, if the key is there, compares their filter
 * and fields directly. Only unrecorded keys go to the subclass's buildRow, which decides where the
 * left-hand document comes from.
 */
package t3.query.task;

import com.mongodb.MongoInterruptedException;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.evnorio.MatchRuleList;
import app.evnorio.StageNode;
import t3.compare.result.entry.DiffEntry;
import sync.view.DiffTreePair;
import sync.view.RowPair;
import app.restore.model.DocumentId;
import app.sync.SyncJob;
import app.cache.secure.StoreException;
import t3.utils.CancelledException;

public abstract class DocumentTask implements Runnable {

    protected final SyncJob source;

    public DocumentTask(SyncJob source) {
        this.source = source;
    }

    @Override
    public final void run() {
        try {
            List<DiffEntry> keys = source.getKeys();
            int offset = source.getOffset();
            int limit = source.getLimit();
            // The page is keys from offset up to offset+limit, clipped to the list end. For
            // example, 250 keys with offset 200 and limit 100 give indices 200 to 249. An offset
            // past the list size makes subList throw, and that fails the job.
            var finalKeys = keys.subList(offset, Math.min(offset + limit, keys.size()));
            var config = source.getTarget();
            var changedKeys = source.getChanges();
            MatchRuleList ignoredFields = config.getIgnoredFields();
            List<DiffTreePair> rowPairs = new ArrayList<>();
            for (DiffEntry k : finalKeys) {
                // Checked before each key, so a cancelled job stops between documents. The
                // CancelledException lands in the generic catch and fails the job.
                if (Thread.currentThread().isInterrupted()) {
                    throw new CancelledException();
                }
                Object key = k.getId();
                var comparator = new StageNode(config);
                DocumentId mongoId = DocumentId.of(key);
                if (changedKeys.contains(mongoId)) {
                    Document update = changedKeys.getFields(mongoId);
                    Document filter = changedKeys.getFilter(mongoId);
                    rowPairs.add(comparator.compare(new RowPair(filter, update), k, ignoredFields));
                } else {
                    rowPairs.add(buildRow(k, comparator));
                }
            }
            // Results are delivered once, only after every key in the page succeeded. Any
            // exception discards the partial list.
            source.completeWithResults(rowPairs);
        } catch (MongoInterruptedException e) {
            Logger.error(e);
            source.fail(new CancelledException());
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            Logger.error(e);
            source.fail(e);
            Thread.currentThread().interrupt();
        }
    }


    /**
     * Subclasses produce the row for a key with no recorded change. A StoreException or runtime
     * error thrown here becomes a job failure in run.
     */
    abstract DiffTreePair buildRow(DiffEntry k, StageNode comparator) throws StoreException;

}
