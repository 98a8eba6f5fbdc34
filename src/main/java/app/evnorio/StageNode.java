/*
 * For one diff entry, fetches the source and target documents, then builds and compares their
 * field trees and records the diff kind on the entry. Each document is looked up by _id combined
 * with its side's filter query. compare branches on which documents were found. With both, the
 * trees are linked as counterparts and compared by DocumentComparator; with only one, a
 * placeholder stands on the missing side. Every pair produced is then passed through
 * markOneSidedItems and assignSides.
 */
package app.evnorio;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import comparison.DocumentComparator;
import t3.compare.result.entry.DiffEntry;
import sync.view.DiffTreePair;
import sync.view.RowPair;
import app.utils.uuid.DocumentConverter;
import app.utils.uuid.DocumentSerializer;
import t3.utils.bson.json.parser.JsonQueryParser;
import app.utils.connman.DatabaseClient;
import app.utils.document.DiffKind;
import app.utils.document.DocumentField;
import t3.utils.parsing.JsonParseException;

/**
 * Fetches the source and target documents of a diff entry and builds their compared field trees.
 */
public class StageNode {

    private final DocumentSerializer escaper = new DocumentSerializer();
    private final ComparisonConfig config;

    public StageNode(ComparisonConfig config) {
        this.config = config;
    }

    public RowPair fetchPair(DiffEntry pn, DatabaseClient sourceDb, DatabaseClient targetDb) {
        // fetchDocument returns null on a parse or read failure as well as when nothing matches,
        // so here an error looks the same as a missing document.
        Document srcDoc = fetchDocument(pn.getSourceId(), pn.getSourceConfig(), sourceDb);
        Document trgDoc = fetchDocument(pn.getTargetId(), pn.getTargetConfig(), targetDb);
        return new RowPair(srcDoc, trgDoc);
    }

    public DiffTreePair compare(RowPair rowPair, DiffEntry pn, MatchRuleList ignoreRules) {

        DiffTreePair diffTreePair = null;
        // If none of the three checks holds, the entry's diff kind is left unchanged and null is
        // returned.
        if (rowPair.hasBoth()) {
            diffTreePair = comparePair(pn.getSourceId(), pn.getTargetId(), rowPair, ignoreRules);
            // A null source tree counts as differing. Otherwise the root's match mode decides
            // between identical and differing.
            if (diffTreePair.getSourceTree() == null) {
                pn.setDiffKind(DiffKind.DIFFERING);
            } else if (diffTreePair.getSourceTree().getMatchMode() == DiffKind.IDENTICAL) {
                pn.setDiffKind(DiffKind.IDENTICAL);
            } else {
                pn.setDiffKind(DiffKind.DIFFERING);
            }
        }
        else if (rowPair.isSourceOnly()) {
            diffTreePair = unmatchedPair(pn.getSourceId(), rowPair.getSourceDocument(), DiffKind.SOURCE_ONLY_SOURCE_SIDE, DiffKind.SOURCE_ONLY_TARGET_SIDE, "No target document matched");
            pn.setDiffKind(DiffKind.SOURCE_ONLY);
        } else if (rowPair.isTargetOnly()) {
            diffTreePair = unmatchedPair(pn.getTargetId(), rowPair.getTargetDocument(), DiffKind.TARGET_ONLY_TARGET_SIDE, DiffKind.TARGET_ONLY_SOURCE_SIDE, "No source document matched");
            pn.setDiffKind(DiffKind.TARGET_ONLY);
        }

        if (diffTreePair != null) {
            diffTreePair.markOneSidedItems();
            diffTreePair.assignSides();
        }

        return diffTreePair;
    }

    /**
     * <h4>Compare a pair of docs</h4>
     * <p>The field trees of the docs are built, linked and compared.
     */
    private DiffTreePair comparePair(Object pn1, Object pn2, RowPair rowPair, MatchRuleList ignoreRules) {

        DocumentField src = buildSide(pn1, rowPair.getSourceDocument());
        DocumentField trg = buildSide(pn2, rowPair.getTargetDocument());
        // The counterpart links are set both ways before the comparator runs.
        src.setCounterpart(trg);
        trg.setCounterpart(src);

        DocumentComparator documentComparator = new DocumentComparator(config);
        documentComparator.compare(src, trg, ignoreRules);

        return new DiffTreePair(src, trg);
    }

    /**
     * Retrieves the document with the given _id that also matches the configured filter query.
     *
     * @param collectionOffset the _id value of the document
     * @param docId            the collection config holding database, collection and filter query
     * @param connection the connection to the database to use to fetch the documents.
     */
    public Document fetchDocument(Object collectionOffset, CollectionConfig docId, DatabaseClient connection) {
        Document dummyFilter = null;
        try {
            JsonQueryParser parser = new JsonQueryParser();
            // If the filter query cannot be parsed, a warning is logged and null is returned
            // without querying the database.
            dummyFilter = DocumentConverter.toDocument(parser.parseFields(docId.getFilterQuery(), false));
        } catch (JsonParseException e) {
            Logger.warn(e, "Unable to parse filter query '" + docId.getFilterQuery());
            return null;
        }

        // _id is put after parsing, so it replaces any _id condition in the filter, and the
        // document must match both. For example, filter {"status":"open"} with id 42 queries
        // {"status":"open","_id":42}.
        dummyFilter.put("_id", collectionOffset);

        try {
            MongoDatabase db = connection.getDatabase(docId.getDatabaseName());
            MongoCollection<Document> collection = db.getCollection(docId.getCollectionName());
            // first() gives null when no document matches.
            return collection.find(dummyFilter).first();
        } catch (Exception e) {
            // Any exception from database access is logged and turned into a null result.
            Logger.warn(e, "Unable to read document from db:\n" + docId.getFilterQuery());
            return null;
        }
    }

    private DocumentField buildSide(Object collectionOffset, Document document) {
        DocumentField root;
        // A null document yields a placeholder field saying the id is absent; for example, id 42
        // gives "'42' not present".
        if (document == null) {
            root = new DocumentField("'" + collectionOffset + "' not present", "_id");
        } else {
            root = DocumentConverter.toRootField(document);
            // A found document's root is renamed to the formatted id value.
            root.setName(escaper.formatValue(collectionOffset, true));
        }
        return root;
    }

    /**
     * Build a leaf that indicates the collectionOffset is present in one collection, and not in the other.
     */
    private DiffTreePair unmatchedPair(Object collectionOffset, org.bson.Document document, DiffKind fetchedKind, DiffKind defaultKind, String fetchedValue) {
        DocumentField present = buildSide(collectionOffset, document);
        present.accept(fetchedKind);
        DocumentField notPresent = new DocumentField(fetchedValue, "_id");
        notPresent.accept(defaultKind);
        present.setCounterpart(notPresent);
        notPresent.setCounterpart(present);
        // The present tree goes on the source side only for the source-only kind. Any other kind
        // puts it on the target side, with the placeholder as source.
        if (DiffKind.SOURCE_ONLY_SOURCE_SIDE.equals(fetchedKind)) {
            return new DiffTreePair(present, notPresent);
        } else {
            return new DiffTreePair(notPresent, present);
        }
    }

}
