/*
 * Estimates the bytes a stage read from collection statistics. estimateSize multiplies
 * docsExamined by avgObjSize. estimateIndexSize multiplies it by one index's size divided by the
 * collection's document count. Both get statistics through fetchStats, which uses a stats document
 * attached to the entry when one exists and otherwise queries the entry's stats source.
 */
package t3.utils.explain.stages;

import java.util.function.Predicate;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.StatsFormatter;
import t3.utils.bson.DocumentTrees;
import t3.utils.bson.format.text.DefaultStatsFormatter;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import t3.utils.explain.ExplainEntry;

interface StatsProvider {

    ExplainEntry getEntry();

    default long estimateSize(String database, String collection, long docsExamined) {
        // With no examined documents, this returns -1 and skips fetching statistics altogether.
        if (docsExamined <= 0) {
            return -1;
        }

        DocumentField stats = getStats(database, collection);

        if (stats == null || stats.isEmpty()) {
            return -1;
        }

        DocumentField2 sizeField = stats.getField("avgObjSize");
        if (sizeField == null || !(sizeField.getValue() instanceof Number)) {
            return -1;
        }

        // For example, 50 documents examined with an avgObjSize of 300 gives 15000.
        return docsExamined * ((Number) sizeField.getValue()).longValue();
    }

    default long estimateIndexSize(String database, String collection, String name, long docsExamined) {
        if (docsExamined <= 0) {
            // Unlike estimateSize, this returns the input itself, so 0 stays 0 and -1 stays -1.
            return docsExamined;
        }

        DocumentField stats = fetchStats(database, collection,
                (Predicate<DocumentField>) f -> f.getField("indexSizes").findChild(name) != null);

        if (stats == null || stats.isEmpty()) {
            return -1;
        }

        DocumentField2 count =  stats.getField("count");
        if (count == null)
            return -1;

        long docsInCollection = ((Number) count.getValue()).longValue();
        long indexSizeInCollection = ((Number) stats.getField("indexSizes").findChild(name).getValue()).longValue();
        // Integer division: an index size of 8000 over 100 documents gives 80 bytes per document,
        // so 25 examined gives 2000. A count of 0 divides by 1 instead.
        long indexSizePerDoc = (indexSizeInCollection / (docsInCollection != 0 ? docsInCollection : 1));

        return docsExamined * indexSizePerDoc;
    }

    default DocumentField getStats(String database, String collection) {
        return fetchStats(database, collection, null);
    }

    /**
     * An interface field is implicitly static and final, so one formatter is shared by every
     * implementer.
     */
    StatsFormatter formatter = new DefaultStatsFormatter();

    default DocumentField fetchStats(String database, String collection, final Predicate stop) {

        Document statsDocument = getEntry().getStatsDocument();
        // When no stats document is present, statistics are fetched waiting at most 3000 ms; a null
        // response or a rejected predicate gives null.
        if (statsDocument != null) {   // an injected stats document is used as is, without fetching
            return DocumentTrees.toRootField(statsDocument);
        } else {
            Pair response = getEntry().getStatsSource().getStats(database, collection, 3000);
            if (response == null)
                return null;
            // The first element of the response pair holds the statistics tree.
            DocumentField result = (DocumentField) response.getFirst();

            if (stop != null && !stop.test(result)) {
                return null;
            }

            Logger.debug(String.format("got statistics for %s.%s:\n%s", database, collection, formatter.format(result).text));

            return result;
        }
    }
}
