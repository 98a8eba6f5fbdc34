package t3.utils.explain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.AggregationOptions;
import com.mongodb.ExplainVerbosity;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.utils.connman.Connection3;
import t3.utils.explain.stages.CollectionScan;
import t3.utils.explain.stages.LookupStage;
import t3.utils.explain.stages.MultiIteratorStage;
import t3.utils.explain.stages.StageNode;
import t3.utils.explain.stages.items.CancelNode;
import t3.utils.explain.stages.items.CogNode;
import t3.utils.explain.stages.items.CollectionScanNode;
import t3.utils.explain.stages.items.FilterNode;
import t3.utils.explain.stages.items.IndexScanBaseNode;
import t3.utils.explain.stages.items.IndexScanNode;
import t3.utils.explain.stages.items.LookupNode;
import t3.utils.explain.stages.items.TopItemsNode;
import t3.utils.explain.stages.items.hosts.IndexHost;
import t3.utils.explain.stages.items.hosts.TableHost;
import t3.utils.query.model.AggregateQuery;

/**
 * Visual explain's plan model: the stage tree built from a server's explain document. Most
 * explain documents are fixed ones in MongoDB's format, with stages the replacement server does
 * not plan; the collection statistics the byte estimates rest on come from the server.
 */
class ExplainPlanTest {

    /** find({n: {$gt: 2}, tag: "t"}).sort({n: -1}).limit(3), run with executionStats. */
    private static Document findExplain() {
        Document ixscan = new Document("stage", "IXSCAN").append("keyPattern", new Document("n", 1))
                .append("indexName", "n_1").append("direction", "backward")
                .append("nReturned", 7).append("executionTimeMillisEstimate", 2).append("keysExamined", 7);
        Document fetch = new Document("stage", "FETCH").append("filter", new Document("tag", new Document("$eq", "t")))
                .append("nReturned", 3).append("executionTimeMillisEstimate", 5).append("docsExamined", 7)
                .append("inputStage", ixscan);
        Document limit = new Document("stage", "LIMIT").append("limitAmount", 3)
                .append("nReturned", 3).append("executionTimeMillisEstimate", 6).append("inputStage", fetch);
        return new Document("queryPlanner", new Document("namespace", "shop.items")
                .append("winningPlan", new Document("stage", "LIMIT").append("limitAmount", 3)))
                .append("executionStats", new Document("executionSuccess", true).append("nReturned", 3)
                        .append("executionStages", limit))
                .append("ok", 1.0);
    }

    /** A GROUP BY's aggregation is explained as its pipeline, not as a find on its collection. */
    @Test
    void anAggregationIsExplainedWithItsStages() {
        try (testsupport.TestMongoServer server = new testsupport.TestMongoServer();
             MongoClient client = MongoClients.create(server.uri())) {
            client.getDatabase("shop").getCollection("items").insertOne(new Document("n", 1));
            Connection3 connection = new Connection3();
            connection.attachClient(client, null);
            AggregateQuery query = AggregateQuery.create("shop", "items",
                    List.of(new Document("$group", new Document("_id", "$n"))), AggregationOptions.builder().build());
            query.setConnection(connection);

            Document explain = query.explain(ExplainVerbosity.QUERY_PLANNER);
            CopyFormat plan = CopyFormat.parse(explain, new ExplainEntry(explain, new Document()));
            assertEquals("$group", plan.getPlan().getStage());
            assertEquals("COLLSCAN", plan.getPlan().getChildren().get(0).getStage());
        }
    }

    @Test
    void findExplainBecomesStageTreeWithCollectionEstimates() {
        try (testsupport.TestMongoServer server = new testsupport.TestMongoServer();
             MongoClient client = MongoClients.create(server.uri())) {
            var db = client.getDatabase("shop");
            for (int i = 0; i < 10; i++)
                db.getCollection("items").insertOne(new Document("_id", i).append("n", i).append("tag", "t"));
            Document stats = db.runCommand(new Document("collStats", "items"));
            long avgObjSize = ((Number) stats.get("avgObjSize")).longValue();

            Document explain = findExplain();
            CopyFormat plan = CopyFormat.parse(explain, new ExplainEntry(explain, stats));

            assertFalse(plan.isFailed());
            QueryPlan limit = plan.getPlan();
            assertInstanceOf(MultiIteratorStage.class, limit);
            assertEquals(3, limit.getDocumentCount());
            assertEquals(1, limit.getAddedMillis()); // 6 ms less the 5 of its input
            assertEquals("Limit\n3", ((TopItemsNode) limit.getItems().get(0)).getTitle());

            QueryPlan fetch = limit.getChildren().get(0);
            assertInstanceOf(CollectionScan.class, fetch);
            List<PlanItem> items = fetch.getItems();
            assertInstanceOf(FilterNode.class, items.get(0));
            assertFalse(items.get(0).isDefault());
            CollectionScanNode read = (CollectionScanNode) items.get(1);
            assertTrue(read.isDefault() && read.isRandomAccess());
            ExplainNode collection = read.getExplainNode();
            assertInstanceOf(TableHost.class, collection);
            assertEquals("items", collection.getDisplayName());
            assertEquals(7, collection.getIoCount());
            assertEquals(7 * avgObjSize, collection.getEstimatedBytes());
            assertFalse(fetch.getDetails().containsKey("inputStage"));

            StageNode ixscan = (StageNode) fetch.getChildren().get(0);
            assertFalse(ixscan.isForward());
            IndexScanBaseNode scan = (IndexScanBaseNode) ixscan.getItems().get(0);
            assertInstanceOf(IndexHost.class, scan.getExplainNode());
            assertEquals("n_1", scan.getExplainNode().getDisplayName());
            assertEquals(7, scan.getDocumentsExamined());
            assertTrue(ixscan.getChildren().isEmpty());
        }
    }

    @Test
    void aggregationStagesChainFromTheCursorPlan() {
        Document cursor = new Document("queryPlanner", new Document("namespace", "shop.orders")
                .append("winningPlan", new Document("stage", "COLLSCAN").append("direction", "forward")));
        Document explain = new Document("stages", List.of(
                new Document("$cursor", cursor),
                new Document("$lookup", new Document("from", "items").append("as", "lines")
                        .append("localField", "item").append("foreignField", "_id")),
                new Document("$group", new Document("_id", "$customer"))));

        CopyFormat plan = CopyFormat.parse(explain, new ExplainEntry(explain, new Document()));

        QueryPlan group = plan.getPlan();
        assertEquals("$group", ((CogNode) group.getItems().get(0)).getTitle());
        LookupStage lookup = (LookupStage) group.getChildren().get(0);
        assertEquals("Lookup\nlines", ((LookupNode) lookup.getItems().get(0)).getTitle());
        QueryPlan collscan = lookup.getChildren().get(0);
        IndexScanNode scan = (IndexScanNode) collscan.getItems().get(0);
        assertEquals("orders", scan.getExplainNode().getDisplayName());
        // Planner-only figures are absent: no count, no estimate.
        assertEquals(-1, scan.getExplainNode().getEstimatedBytes());
        assertEquals(-1, collscan.getAddedMillis());
    }

    @Test
    void refusedExplainIsShownAsFailed() {
        Document explain = new Document("ok", 0.0).append("errmsg", "unknown operator: $foo").append("code", 2);

        CopyFormat plan = CopyFormat.parse(explain, new ExplainEntry(explain, new Document()));

        assertTrue(plan.hasError());
        assertInstanceOf(CancelNode.class, plan.getPlan().getItems().get(0));
    }
}
