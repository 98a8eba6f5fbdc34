package app.evnorio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.compare.result.entry.DiffEntry;
import sync.view.DiffTreePair;
import sync.view.RowPair;
import app.utils.uuid.bson.DocumentEquality;
import app.utils.connman.DatabaseClient;

/**
 * This class is used for comparing a list of PairNumbers, which are references to documents in source and target db.
 */
public class DocumentPairRetriever {

    /** PairNumbers */
    protected final List documents;
    /**
     * Volatile so interrupt() from another thread is seen by the retrieval loop.
     */
    protected volatile boolean interrupted = false;
    private final DatabaseClient sourceDb;
    private final DatabaseClient targetDb;
    private final MatchRuleList ignoreRules;
    private final ComparisonConfig config;
    private Iterator cursor;

    public DocumentPairRetriever(List documentMap, DatabaseClient sourceDb, DatabaseClient targetDb, MatchRuleList ignoreRules, ComparisonConfig config) {
        this.documents = documentMap;
        this.sourceDb = sourceDb;
        this.targetDb = targetDb;
        this.ignoreRules = ignoreRules;
        this.config = config;
        // This initial cursor covers all entries; retrieveRange replaces it with one over its
        // sub-range.
        this.cursor = documents.iterator();
    }

    protected DiffTreePair nextPair() {
        return computePair();
    }

    public void interrupt() {
        interrupted = true;
    }


    public boolean hasNext() {
        return cursor.hasNext();
    }

    public DiffTreePair computePair() {
        // Throws NoSuchElementException when the cursor is exhausted; callers check hasNext first.
        DiffEntry pn = (DiffEntry) cursor.next();

        StageNode blStageNode = new StageNode(config);
        RowPair rowPair = blStageNode.fetchPair(pn, sourceDb, targetDb);

        // Skip the entry when the fetched ids differ from the entry's ids.
        if (differs(pn.getSourceId(), rowPair.getSourceDocumentId()) || differs(pn.getTargetId(), rowPair.getTargetDocumentId())) {
            return null;
        }
        return blStageNode.compare(rowPair, pn, ignoreRules);
    }

    private boolean differs(Object value1, Object value2) {
        // Arrays and documents need content comparison, since equals on them would not compare
        // contents.
        if (value1 instanceof byte[] && value2 instanceof byte[]) {
            return !Arrays.equals((byte[]) value1, (byte[]) value2);
        }
        if (value1 instanceof Document && value2 instanceof Document) {
            return !DocumentEquality.areEqualWith((Document) value1, (Document) value2, config);
        }
        return !Objects.equals(value1, value2);
    }

    /**
     * Computes the pairs for the given range of entries, stopping early when interrupted.
     * @param from index of the first entry
     * @param count maximum number of entries
     * @return the computed pairs, null for skipped entries
     */
    public List retrieveRange(int from, int count) {
        List results = new ArrayList();
        // The end is clamped to the list size; a from beyond the size throws
        // IndexOutOfBoundsException.
        cursor = documents.subList(from, Math.min(from + count, documents.size())).iterator();
        while (cursor.hasNext()) {
            // Checked before each entry, so an interrupt stops after the pair in progress; the
            // results so far are still returned.
            if (interrupted) {
                Logger.debug("DocPairRetriever interrupted");
                break;
            }
            DiffTreePair result = nextPair();
            results.add(result);
        }
        Logger.debug("DocPairRetriever finished");
        return results;
    }

    public long documentCount() {
        return documents.size();
    }

}
