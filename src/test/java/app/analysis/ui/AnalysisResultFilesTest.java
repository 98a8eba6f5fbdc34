package app.analysis.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import analysis.AnalysisManager;
import analysis.query.AnalysisListener;
import analysis.query.AnalysisWorker;
import app.utils.connman.Connection3;
import t3.analysis.AnalysisMode;
import t3.analysis.AnalysisSource;
import t3.analysis.model.AnalysisResult;
import t3.analysis.model.ArrayTypeNode;
import t3.analysis.model.FieldNode;
import testsupport.TestMongoServer;

/**
 * A schema tab saves its result to a file and opens it again later: the schema, the query and
 * where the documents came from come back; the live connection does not (only its id).
 */
class AnalysisResultFilesTest {

    @Test
    void savedResultOpensWithItsSchemaAndSource(@TempDir Path dir) throws Exception {
        try (TestMongoServer server = new TestMongoServer(); MongoClient client = MongoClients.create(server.uri())) {
            client.getDatabase("shop").getCollection("orders").insertMany(List.of(
                    new Document("_id", 1).append("customer", "Ann").append("open", true).append("tags", List.of("a", "b")),
                    new Document("_id", 2).append("customer", "Bob").append("open", false)));
            final Connection3 connection = new Connection3();
            connection.attachClient(client, null);

            final CompletableFuture<AnalysisResult> analysed = new CompletableFuture<>();
            new AnalysisWorker(AnalysisSource.forCollection(connection, false, "shop", "orders"), "{open: true}", "{}",
                    AnalysisMode.ALL_DOCS, 0, false, new AnalysisListener() {
                        @Override
                        public void onFinished(AnalysisResult analysis) {
                            analysed.complete(analysis);
                        }

                        @Override
                        public void onAborted(AnalysisResult analysis, String message) {
                            analysed.completeExceptionally(new AssertionError(message));
                        }

                        @Override
                        public void onError(AnalysisResult analysis, String message, Throwable throwable) {
                            analysed.completeExceptionally(new AssertionError(message, throwable));
                        }
                    }).run();
            final AnalysisResult result = analysed.get();

            final Shell shell = new Shell(Display.getDefault());
            try {
                final AnalysisManager controller = new AnalysisManager(null);
                controller.saveResults(result, dir.toString(), "orders.3tse", shell);
                // The file name is set once the file is written.
                final long end = System.currentTimeMillis() + 30_000;
                while (!"orders.3tse".equals(result.getFileName()) && System.currentTimeMillis() < end) {
                    Thread.sleep(10);
                }
                assertEquals(dir.toString(), result.getFolder());
                // The file is the export report the first commit's model writes.
                assertTrue(Files.readString(dir.resolve("orders.3tse")).startsWith("<AR>"));

                final CompletableFuture<AnalysisResult> opened = new CompletableFuture<>();
                controller.openResults(dir.toString(), "orders.3tse", (loaded, error) -> {
                    if (error != null) {
                        opened.completeExceptionally((Throwable) error);
                    } else {
                        opened.complete((AnalysisResult) loaded);
                    }
                });
                final AnalysisResult loaded = opened.get(30, TimeUnit.SECONDS);

                assertEquals("orders", loaded.getCollectionName());
                assertEquals(new Document("open", true), loaded.getQuery());
                assertEquals(1, loaded.root.getCount());
                assertEquals(List.of("_id", "customer", "open", "tags"), loaded.schema.getRoot().getFields().stream()
                        .map(FieldNode::getName).collect(Collectors.toList()));
                assertEquals(2, ((ArrayTypeNode) loaded.schema.getRoot().getFields().get(3).getTypes().get(0))
                        .getNestedNodes().size());
                assertEquals("orders.3tse", loaded.getFileName());
                assertFalse(loaded.getSource().getConnection().isPresent());
                assertTrue(loaded.getSource().getConnectionId().isPresent());
            } finally {
                shell.dispose();
            }
        }
    }
}
