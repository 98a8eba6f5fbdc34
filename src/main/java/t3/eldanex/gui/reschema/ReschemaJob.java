package t3.eldanex.gui.reschema;

import java.util.ArrayList;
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
 * each through the unit's steps and writes what the steps produce to their target collections
 * (a unit without steps copies the documents to its target collection). Every step works on the
 * same copy of the source document, so their changes add up; a document several steps hand back
 * is written once.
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
        CollectionConfig target = new CollectionConfig(source.getConnectionId(), source.getDatabaseName(),
            unit.getTargetCollectionName(), "{}", "{}");
        List<PipelineStep> steps = new ArrayList<>();
        for (PipelineStep step : unit.getSteps()) {
            PipelineStep copy = step.copy();
            copy.reset();
            steps.add(copy);
        }

        var query = new DocumentQuery(source.getConnectionId(), source.getDatabaseName(), source.getCollectionName(), unit.getQuery());
        int written = 0;
        try (MongoCursor<Document> cursor = query.execute(connection, unit.getOptions().getMode(), unit.getOptions().getCount()).cursor()) {
            while (cursor.hasNext()) {
                DocumentField sourceTree = DocumentConverter.toRootField(cursor.next());
                DocumentField working = sourceTree.copyDocument();
                Map<CollectionConfig, List<Object>> outputs = new LinkedHashMap<>();
                if (steps.isEmpty())
                    collect(outputs, target, List.of(working));
                for (PipelineStep step : steps) {
                    OutputMap out = step.apply(working, sourceTree, logger);
                    for (Object entry : out.getOutputs().entrySet()) {
                        var e = (Map.Entry) entry;
                        collect(outputs, (CollectionConfig) e.getKey(), (List) e.getValue());
                    }
                }
                written += write(outputs, logger);
            }
        }
        return written;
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
