package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.MongoCommandException;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.utils.document.DocumentField;
import app.utils.uuid.DocumentConverter;
import t3.utils.CurrentOpsQuery;
import testsupport.TestMongoServer;

/**
 * The reads behind the statistics tabs (Server Status, Database Statistics, Server Info): each
 * reply becomes one named document of a finished result, and a refused command goes to the error
 * callback only.
 */
class ServerOperationsTest {

    @Test
    void statisticsReadsGiveTheReplyAsOneNamedDocument() throws Exception {
        try (TestMongoServer s = new TestMongoServer(); MongoClient c = MongoClients.create(s.uri())) {
            Connection3 connection = new Connection3();
            connection.attachClient(c, null);
            c.getDatabase("shop").getCollection("items").insertOne(new Document("n", 1));

            CompletableFuture<CurrentOpsQuery> status = new CompletableFuture<>();
            connection.getServerOperations().readServerStatus(connection, status::complete,
                    status::completeExceptionally);
            CurrentOpsQuery result = status.get(10, TimeUnit.SECONDS);
            assertTrue(result.isFinished());
            assertEquals(1, result.getDocuments().size());
            assertEquals("(1) {server status}", result.getDocuments().get(0).getName());

            CompletableFuture<DocumentField> dbStats = new CompletableFuture<>();
            connection.getDatabaseOperations().readDatabaseStats("shop", dbStats::complete,
                    dbStats::completeExceptionally);
            Document stats = DocumentConverter.toDocument(dbStats.get(10, TimeUnit.SECONDS));
            assertEquals("shop", stats.getString("db"));
            assertEquals(1, ((Number) stats.get("collections")).intValue());

            // the Server Info tab's read: this machine's cores
            CompletableFuture<CurrentOpsQuery> host = new CompletableFuture<>();
            connection.getServerOperations().readCommand(connection, "admin", new Document("hostInfo", 1), "host info",
                    host::complete, host::completeExceptionally);
            Document info = DocumentConverter.toDocument(host.get(10, TimeUnit.SECONDS).getDocuments().get(0));
            assertEquals(Runtime.getRuntime().availableProcessors(), ((Document) info.get("system")).get("numCores"));
        }
    }

    @Test
    void aRefusedCommandReachesOnlyTheErrorCallback() throws Exception {
        try (TestMongoServer s = new TestMongoServer(); MongoClient c = MongoClients.create(s.uri())) {
            Connection3 connection = new Connection3();
            connection.attachClient(c, null);

            CompletableFuture<Object> outcome = new CompletableFuture<>();
            connection.getServerOperations().readCommand(connection, "admin", new Document("noSuchCommand", 1),
                    "nothing", result -> outcome.completeExceptionally(new AssertionError("a result was reported")),
                    outcome::complete);
            assertInstanceOf(MongoCommandException.class, outcome.get(10, TimeUnit.SECONDS));
        }
    }
}
