package analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.zip.ZipFile;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import analysis.query.AnalysisListener;
import analysis.query.AnalysisWorker;
import app.utils.connman.Connection3;
import t3.analysis.AnalysisMode;
import t3.analysis.AnalysisSource;
import t3.analysis.model.AnalysisResult;
import testsupport.TestMongoServer;

/**
 * The schema report of a collection: the analysis the schema tab runs reads the collection from
 * the server, and the tab's controller writes the result as CSV and as a DOCX document.
 */
class SchemaReportTest {

    @Test
    void analysesCollectionAndWritesCsvAndDocxReports(@TempDir Path dir) throws Exception {
        try (TestMongoServer server = new TestMongoServer(); MongoClient client = MongoClients.create(server.uri())) {
            client.getDatabase("shop").getCollection("orders").insertMany(List.of(
                    new Document("_id", 1).append("customer", "Ann").append("total", 12.5)
                            .append("tags", List.of("new", "gift")),
                    new Document("_id", 2).append("customer", "Bob").append("total", 7)
                            .append("address", new Document("city", "Berlin")),
                    new Document("_id", 3).append("customer", null).append("total", 3)));
            final Connection3 connection = new Connection3();
            connection.attachClient(client, null);

            final CompletableFuture<AnalysisResult> analysed = new CompletableFuture<>();
            new AnalysisWorker(AnalysisSource.forCollection(connection, false, "shop", "orders"), "{}", "{}",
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
            assertEquals(3, result.root.getCount());
            assertEquals(3, result.getTotalCount());

            final Display display = Display.getDefault();
            final Shell shell = new Shell(display);
            try {
                final AnalysisManager controller = new AnalysisManager(null);

                final File csv = (File) await(display, controller.loadResults(result,
                        dir.resolve("orders.csv").toString(), text -> { }));
                final List<String> rows = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
                assertEquals("name,global_probability,total_count,kind,field_type,comments", rows.get(0));
                assertTrue(rows.contains("customer,1.0,3,field,\"[STRING,NULL]\","), rows.toString());
                assertTrue(rows.stream().anyMatch(r -> r.startsWith("address,") && r.contains(",field,OBJECT,")),
                        rows.toString());
                assertTrue(rows.stream().anyMatch(r -> r.startsWith("city,")), rows.toString());

                final File docx = (File) await(display, controller.loadResultsInto(shell, result,
                        dir.resolve("orders.docx").toString(), text -> { }));
                final String xml;
                try (ZipFile zip = new ZipFile(docx)) {
                    xml = new String(zip.getInputStream(zip.getEntry("word/document.xml")).readAllBytes(),
                            StandardCharsets.UTF_8);
                }
                assertTrue(xml.contains("orders"), "collection on the cover");
                assertTrue(xml.contains("customer") && xml.contains("address") && xml.contains("city"),
                        "a heading per field");
                assertTrue(xml.contains("of 3 documents"), "occurrence text");
                assertTrue(xml.contains(">.address</w:t>") && xml.contains(">.city</w:t>") && xml.contains(">[0]</w:t>"),
                        "paths written as .address.city and .tags[0]");
                assertFalse(xml.contains("{{{"), "no placeholder left");
            } finally {
                shell.dispose();
            }
        }
    }

    /** The writers complete their futures on the display thread, so the events are run meanwhile. */
    private static <T> T await(Display display, CompletableFuture<T> future) throws Exception {
        final long end = System.currentTimeMillis() + 30_000;
        while (!future.isDone() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
        }
        return future.get();
    }
}
