package analysis.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.utils.connman.Connection3;
import t3.analysis.AnalysisMode;
import t3.analysis.AnalysisSource;
import t3.analysis.model.AnalysisResult;
import t3.analysis.model.FieldNode;
import testsupport.TestMongoServer;

/**
 * Which documents an analysis reads: in "last documents" mode only the last ones in sort order,
 * and a query that is not JSON ends the run with an error instead of a result.
 */
class AnalysisWorkerTest {

    @Test
    void readsLastDocumentsInSortOrderAndRejectsBadQuery() throws Exception {
        try (TestMongoServer server = new TestMongoServer(); MongoClient client = MongoClients.create(server.uri())) {
            client.getDatabase("shop").getCollection("orders").insertMany(List.of(
                    new Document("_id", 1).append("early", true),
                    new Document("_id", 2).append("early", true),
                    new Document("_id", 3).append("late", true),
                    new Document("_id", 4).append("late", true)));
            final Connection3 connection = new Connection3();
            connection.attachClient(client, null);
            final AnalysisSource source = AnalysisSource.forCollection(connection, false, "shop", "orders");

            final AnalysisResult last = run(source, "{}", "{_id: 1}", AnalysisMode.LAST_DOCS, 2).get();
            assertEquals(2, last.root.getCount());
            assertEquals(4, last.getTotalCount());
            assertEquals(List.of("_id", "late"), last.schema.getRoot().getFields().stream()
                    .map(FieldNode::getName).collect(Collectors.toList()));

            final CompletableFuture<AnalysisResult> broken = run(source, "{open: ", "{}", AnalysisMode.ALL_DOCS, 0);
            assertTrue(broken.isCompletedExceptionally());
        }
    }

    private static CompletableFuture<AnalysisResult> run(AnalysisSource source, String query, String sort,
            AnalysisMode mode, int limit) {
        final CompletableFuture<AnalysisResult> done = new CompletableFuture<>();
        new AnalysisWorker(source, query, sort, mode, limit, false, new AnalysisListener() {
            @Override
            public void onFinished(AnalysisResult analysis) {
                done.complete(analysis);
            }

            @Override
            public void onAborted(AnalysisResult analysis, String message) {
                done.completeExceptionally(new AssertionError(message));
            }

            @Override
            public void onError(AnalysisResult analysis, String message, Throwable throwable) {
                done.completeExceptionally(new AssertionError(message, throwable));
            }
        }).run();
        return done;
    }
}
