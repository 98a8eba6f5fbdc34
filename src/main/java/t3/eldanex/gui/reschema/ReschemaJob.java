package t3.eldanex.gui.reschema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;

import com.mongodb.MongoException;
import com.mongodb.client.MongoCursor;

import app.evnorio.CollectionConfig;
import app.utils.connman.Connection2;
import app.utils.document.DocumentField;
import app.utils.document.FieldList;
import app.utils.uuid.DocumentConverter;
import t3.eldanex.gui.q.reschema.ReschemaSettings;
import t3.eldanex.gui.query.CollectionTreeNode;
import t3.eldanex.gui.query.DocumentQuery;
import t3.eldanex.gui.query.Logger2;
import t3.eldanex.gui.query.step.OutputMap;
import t3.eldanex.gui.query.step.PipelineStep;

/**
 * Runs one reschema unit: reads the source documents its filter and fetch options select, passes
 * each through the unit's steps and writes the reshaped document to the unit's target collection
 * and what the steps produce to theirs (a unit without steps copies the documents). The steps of
 * one collection work on the same document, so their changes add up; a document several steps
 * hand back is written once.
 */
public class ReschemaJob {

    private final Connection2 connection;
    private final CollectionTreeNode source;
    private final ReschemaSettings unit;

    public ReschemaJob(Connection2 connection, CollectionTreeNode source, ReschemaSettings unit) {
        this.connection = connection;
        this.source = source;
        this.unit = unit;
    }

    /**
     * Returns the number of documents written. A document the server refuses is reported to the
     * logger and the run goes on with the next one.
     */
    public int run(Logger2 logger) {
        CollectionConfig target = targetOf(source, unit);
        List<PipelineStep> steps = stepsOf(unit);
        var query = new DocumentQuery(source.getConnectionId(), source.getDatabaseName(), source.getCollectionName(), unit.getQuery());
        int written = 0;
        try (MongoCursor<Document> cursor = query.execute(connection, unit.getOptions().getMode(), unit.getOptions().getCount()).cursor()) {
            while (cursor.hasNext())
                written += write(reshape(cursor.next(), target, steps, logger), logger);
        }
        return written;
    }

    /** The unit's target collection, in the source's database. */
    private static CollectionConfig targetOf(CollectionTreeNode source, ReschemaSettings unit) {
        return new CollectionConfig(source.getConnectionId(), source.getDatabaseName(),
            unit.getTargetCollectionName(), "{}", "{}");
    }

    /** Fresh copies of the unit's steps, so a run starts its counters from zero. */
    private static List<PipelineStep> stepsOf(ReschemaSettings unit) {
        List<PipelineStep> steps = new ArrayList<>();
        for (PipelineStep step : unit.getSteps()) {
            PipelineStep copy = step.copy();
            copy.reset();
            steps.add(copy);
        }
        return steps;
    }

    /**
     * What the steps make of one source document, by collection. The document for the unit's
     * target starts as a copy of the source; one for another collection (an unwind's) starts empty
     * and gets the fields its steps copy from the source.
     */
    private static Map<CollectionConfig, List<Object>> reshape(Document document, CollectionConfig target,
            List<PipelineStep> steps, Logger2 logger) {
        DocumentField sourceTree = DocumentConverter.toRootField(document);
        Map<CollectionConfig, DocumentField> working = new HashMap<>();
        working.put(target, sourceTree.copyDocument());
        Map<CollectionConfig, List<Object>> outputs = new LinkedHashMap<>();
        collect(outputs, target, List.of(working.get(target)));
        for (PipelineStep step : steps) {
            DocumentField built = working.computeIfAbsent(step.getTargetCollection(), c -> new DocumentField());
            OutputMap out = step.apply(built, sourceTree, logger);
            for (Object entry : out.getOutputs().entrySet()) {
                var e = (Map.Entry) entry;
                collect(outputs, (CollectionConfig) e.getKey(), (List) e.getValue());
            }
        }
        return outputs;
    }

    /** What the unit makes of the first documents its source gives, for the wizard's result page. */
    public static List<Document> preview(List<Document> documents, CollectionTreeNode source, ReschemaSettings unit) {
        CollectionConfig target = targetOf(source, unit);
        List<PipelineStep> steps = stepsOf(unit);
        List<Document> shown = new ArrayList<>();
        for (Document document : documents) {
            for (List<Object> built : reshape(document, target, steps, message -> { }).values())
                built.forEach(d -> shown.add(DocumentConverter.toDocument((FieldList) d)));
        }
        return shown;
    }

    /** Keeps the documents in the order the steps hand them back, each instance once. */
    private static void collect(Map<CollectionConfig, List<Object>> outputs, CollectionConfig collection, List documents) {
        var list = outputs.computeIfAbsent(collection, c -> new ArrayList<>());
        for (Object document : documents) {
            if (list.stream().noneMatch(d -> d == document))
                list.add(document);
        }
    }

    private int write(Map<CollectionConfig, List<Object>> outputs, Logger2 logger) {
        int written = 0;
        for (var entry : outputs.entrySet()) {
            var collection = connection.getDatabase(entry.getKey().getDatabaseName())
                .getCollection(entry.getKey().getCollectionName());
            for (Object document : entry.getValue()) {
                Document bson = DocumentConverter.toDocument((FieldList) document);
                try {
                    collection.insertOne(bson);
                    written++;
                } catch (MongoException e) {
                    logger.log(entry.getKey().getCollectionName() + ": document " + bson.get("_id")
                        + " not written: " + e.getMessage());
                }
            }
        }
        return written;
    }
}
