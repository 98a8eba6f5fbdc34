/*
 * Copies documents from a source collection into a target collection for a list of matched id
 * pairs, then deletes a list of ids from the target, as a background task. The constructor fixes
 * the work and sets total to the number of pairs plus the number of ids to delete. execute opens
 * both collections and walks the pairs in order, handing each pair that has a source id to
 * syncDocument. syncDocument inserts, upserts or replaces the target document and writes the
 * resulting ids and flag back into the pair. processed, deleted and skipped count progress while
 * it runs, and abort only sets a flag that the pair loop checks before each pair.
 */
package t3.utils.collsync;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.UpdateOptions;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;

import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import app.utils.docsview.TaskHandle2;
import app.utils.uuid.async.AsyncTask;
import app.utils.metadata.CompareOptions;
import app.utils.metadata.ValuePair;

public class CollectionSyncer extends AsyncTask implements TaskHandle2 {
    /**
     * Elements are cast to ValuePair in execute; each holds two ids whose roles direction decides,
     * and syncDocument rewrites them in place.
     */
    private final List pairs;
    private final List deletedIds;
    /**
     * SOURCE means first holds the source id and second the target id; any other value swaps them.
     */
    private final CompareOptions direction;
    /**
     * Chooses in syncDocument between an upsert by the target id and a delete-then-insert when
     * both ids are known.
     */
    private final boolean upsert;

    private final Connection2 sourceConnection;
    private final String sourceDatabase;
    private final String sourceCollection;

    private final Connection2 targetConnection;
    private final String targetDatabase;
    private final String targetCollection;

    private volatile boolean started = false;
    private volatile boolean finished = false;
    private volatile boolean cancelled = false;
    /**
     * Number of work items: with 10 pairs and 3 ids to delete it is 13.
     */
    private volatile long total;
    private int skipped = 0;
    private int processed = 0;
    private int deleted = 0;

    public CollectionSyncer(List pairs, List deletedIds, CompareOptions direction, boolean upsert, Connection2 sourceConnection, String sourceDatabase, String sourceCollection, Connection2 targetConnection, String targetDatabase, String targetCollection) {
        this.pairs = pairs;
        this.deletedIds = deletedIds;
        this.direction = direction;
        this.upsert = upsert;

        this.sourceConnection = sourceConnection;
        this.sourceDatabase = sourceDatabase;
        this.sourceCollection = sourceCollection;

        this.targetConnection = targetConnection;
        this.targetDatabase = targetDatabase;
        this.targetCollection = targetCollection;

        // deletedIds may be null, in which case only the pairs count; pairs itself must not be
        // null.
        total = pairs.size();
        if(deletedIds != null)
            total += deletedIds.size();
    }

    @Override
    public boolean isAborted() {
        // Returns the started flag, which execute sets at its start and never clears.
        return started;
    }

    @Override
    public boolean isPending() {
        // Returns the finished flag, set in execute's finally block whether the run ends normally
        // or by an exception.
        return finished;
    }

    @Override
    public void abort() {
        // Only stops the pair loop before its next pair; a pair being synced completes.
        cancelled = true;
    }

    @Override
    public long getTimeout() {
        return total;
    }

    @Override
    public long getDeadline() {
        // Items handled so far; pairs passed over for a null source id count as processed, so
        // after a run without abort this equals total.
        return (long)(processed + deleted);
    }


    public int getSkipped() {
        return skipped;
    }

    @Override
    public void execute() {
        // Flags and counters are reset, so the same instance can be run again from the start.
        started = true;
        finished = false;
        cancelled = false;

        skipped = 0;
        processed = 0;
        deleted = 0;
        try {
            MongoDatabase sourceDb = sourceConnection.getDatabase(sourceDatabase);
            MongoCollection sourceColl = sourceDb.getCollection(sourceCollection);
            MongoDatabase targetDb = targetConnection.getDatabase(targetDatabase);
            MongoCollection targetColl = targetDb.getCollection(targetCollection);
            for (Object obj : pairs) {
                if(cancelled)
                    break;
                ValuePair pair = (ValuePair)obj;
                Object sourceId;
                Object targetId;
                if(direction == CompareOptions.SOURCE){
                    sourceId = pair.first;
                    targetId = pair.second;
                }
                else{
                    sourceId = pair.second;
                    targetId = pair.first;
                }

                // Counted before the null check, so a pair without a source id is consumed without
                // touching either collection.
                ++processed;
                if (sourceId == null)
                {
                    continue;
                }

                syncDocument(sourceColl, targetColl, sourceId, targetId, pair);
            }

            // remove the given ids from the target collection
            if (deletedIds != null) {
                // Each id counts as deleted whether or not deleteOne matched a document.
                for (Object docId : deletedIds) {
                    ++deleted;

                    Document deleteFilter = new Document("_id", docId);
                    targetColl.deleteOne(deleteFilter);
                }
            }
        }
        catch (Exception ex) {
            throw ex;
        }
        finally {
            finished = true;
        }
    }

    /**
     * Reads the source document by sourceId and does nothing when it is gone. A null targetId
     * means the pair has no target yet: the document is inserted unless the target already holds
     * that id, which counts as skipped. Otherwise the target document is overwritten, by upsert or
     * by delete and insert, depending on upsert.
     */
    private void syncDocument(MongoCollection sourceColl, MongoCollection targetColl, Object sourceId, Object targetId, ValuePair pair) {
        Document findFilter = new Document("_id", sourceId);
        Document sourceDoc = (Document)sourceColl.find(findFilter).first();
        if (sourceDoc != null)
        {
            if (targetId == null)
            {
                // skip if the target already has a document with this id
                findFilter = new Document("_id", sourceId);
                // The lookup uses the source id, since the inserted document keeps its own _id.
                Document nullDoc = (Document)targetColl.find(findFilter).first();
                if (nullDoc != null) {
                    ++skipped;
                }
                else {
                    targetColl.insertOne(sourceDoc);
                    // progress is inherited from AsyncTask and rises only when a document was
                    // written here.
                    progress += 1;
                    // Both sides now hold the same id, and flagged marks the pair as synced.
                    pair.first = sourceId;
                    pair.second = sourceId;
                    pair.flagged = true;
                }
            }
            else
            {
                if (upsert)
                {
                    UpdateOptions updateOptions = new UpdateOptions().upsert(true);
                    // The source document takes the target's _id, so the $set leaves the target id
                    // intact and an upsert creates the document under that id.
                    sourceDoc.put("_id", targetId);
                    Document filter = new Document("_id", targetId);
                    Document update = new Document("$set", sourceDoc);
                    UpdateResult result = targetColl.updateOne(filter, update, updateOptions);
                    // A matched or newly inserted document counts as success; otherwise the pair
                    // is unflagged and only a warning is logged.
                    if (result.getMatchedCount() > 0 || result.getUpsertedId() != null) {
                        pair.flagged = true;
                        progress += 1;
                    }
                    else
                    {
                        pair.flagged = false;
                        Logger.warn("Failed to update document with id " + targetId.toString() + " during synchronising collections.");
                    }
                }
                else
                {
                    // Without upsert the target document is removed and the source document is
                    // inserted with its own _id, so the pair afterwards holds the source id on
                    // both sides.
                    Document deleteFilter = new Document("_id", targetId);
                    DeleteResult delResult = targetColl.deleteOne(deleteFilter);
                    // A failed delete is only logged at debug level; the insert below still runs,
                    // and progress rises only when a document was deleted.
                    if (delResult.getDeletedCount() < 1)
                        Logger.debug("Deleting document with id: " + targetId.toString() + " has failed");
                    else
                        progress += 1;
                    targetColl.insertOne(sourceDoc);
                    pair.second = sourceId;
                    pair.first = sourceId;
                    pair.flagged = true;
                }
            }
        }
    }

    public int getProcessed() {
        return processed;
    }

    public int getDeleted() {
        return deleted;
    }
}
