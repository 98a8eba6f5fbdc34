package app.utils.docsview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.MongoCommandException;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.utils.connman.Connection3;
import app.utils.document.DocumentField;
import app.utils.document.FieldList;
import t3.utils.CurrentOpsResult;
import t3.utils.queries.find.FindQuery;
import testsupport.TestMongoServer;

/**
 * The current operations read as the collection tab's current-operations view does it: a
 * long-running operation on the database is listed with its opid, and killOp ends it.
 */
class CurrentOpsTaskTest {

    @Test
    void aRunningOperationIsListedAndCanBeKilled() throws Exception {
        try (TestMongoServer s = new TestMongoServer(); MongoClient client = MongoClients.create(s.uri())) {
            client.getDatabase("shop").getCollection("orders").insertOne(new Document("n", 1));
            Connection3 connection = new Connection3();
            connection.attachClient(client, null);
            CompletableFuture<Throwable> slow = CompletableFuture.supplyAsync(() -> {
                try {
                    client.getDatabase("shop").runCommand(new Document("mapReduce", "orders")
                            .append("map", "function() { while (true) {} }").append("reduce", "function(k, v) { return 1; }")
                            .append("out", new Document("inline", 1)));
                    return null;
                } catch (MongoCommandException e) {
                    return e;
                }
            });

            Object opid = null;
            for (int i = 0; i < 100 && opid == null; i++) {
                FindQuery query = FindQuery.forCollection(connection, "shop", "Current Operations");
                CurrentOpsResult result = new CurrentOpsResult(query);
                new CurrentOpsTask(null, connection, null, false, "shop", new String[1], result, new TaskHandle(query)).execute();
                for (DocumentField op : result.getDocuments()) {
                    if (op.getField("command") instanceof FieldList && ((FieldList) op.getField("command")).hasField("mapReduce")) {
                        opid = op.getField("opid").getValue();
                    }
                }
                Thread.sleep(50);
            }
            assertTrue(opid != null, "the running map-reduce was not listed");
            connection.getDatabase("admin").runCommand(new Document("killOp", 1).append("op", opid));
            assertEquals(11601, ((MongoCommandException) slow.get(10, TimeUnit.SECONDS)).getErrorCode());
        }
    }
}
