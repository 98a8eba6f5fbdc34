package t3.utils.transfer.io.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import app.utils.connman.Connection3;
import app.utils.document.InvalidFieldNameException;
import app.utils.connman.provider.ConnectionRef;
import dbtool.utils.export.ExportFormat;
import dbtool.utils.export.StringDataSource;
import dbtool.utils.export.ImportConflictMode;
import t3.utils.export.formatoptions.ColumnNode;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.jobs.transfer.sink.DocumentValue;
import t3.utils.jobs.transfer.sink.ImportSinkTask;
import t3.utils.pylo.data.sink.writers.JsonExporter;
import t3.utils.pylo.documents.DocumentSource;
import t3.utils.pylo.documents.FileImporter;
import t3.utils.pylo.documents.JsonDocumentSource;
import t3.utils.pylo.documents.MongoImporter;
import t3.utils.query.model.FindQuery;
import t3.utils.transfer.io.tasks.formats.CsvConverter;
import t3.utils.transfer.jobs.session.ImportSession;
import t3.utils.transfer.jobs.session.target.FileTarget;
import t3.utils.transfer.jobs.task.ImportTask;
import t3.utils.transfer.pipeline.sink.ImportSinkSource;
import testsupport.TestMongoServer;

/**
 * A collection exported to a JSON file and to a CSV file, and each file imported back into a
 * collection, through the transfer pipeline the export and import jobs run: a collection source,
 * the format writer and file target, the file sources and the collection session.
 */
class ExportImportTest {

    @TempDir
    Path dir;

    /** Runs one transfer and fails the test with the transfer's own error. */
    private static long transfer(DocumentSource source, ImportSinkSource sink) {
        ImportTask task = new ImportTask(source, sink);
        List<Object> outcome = new ArrayList<>();
        task.setSink(new ImportSinkTask() {
            @Override public void onCompleted(DocumentValue v) { outcome.add(v); }
            @Override public void onAborted(DocumentValue v) { outcome.add("aborted"); }
            @Override public void onFailed(DocumentValue v, Throwable error) { outcome.add(error); }
            @Override public void onMessage(String message) { }
        });
        task.run();
        if (outcome.get(0) instanceof Throwable) {
            throw new AssertionError("transfer failed", (Throwable) outcome.get(0));
        }
        return ((DocumentValue) outcome.get(0)).getTotalCount();
    }

    @Test
    void aCollectionExportedToJsonAndCsvIsImportedBack() throws Exception {
        try (TestMongoServer s = new TestMongoServer(); MongoClient c = MongoClients.create(s.uri())) {
            MongoCollection<Document> items = c.getDatabase("shop").getCollection("items");
            items.insertOne(new Document("_id", 1).append("name", "pen").append("price", 1.5)
                    .append("maker", new Document("city", "Oslo")).append("stock", 12L).append("tags", Arrays.asList("a", "b")));
            items.insertOne(new Document("_id", 2).append("name", "ink, \"blue\"").append("price", 3.25)
                    .append("maker", new Document("city", "Bergen")).append("stock", 0L));
            Connection3 connection = new Connection3();
            connection.attachClient(c, null);
            ConnectionRef ref = new ConnectionRef(connection, info -> connection);

            // JSON, in mongo shell notation (NumberLong(...)), one document a line
            Path json = dir.resolve("items.json");
            assertEquals(2, transfer(new MongoImporter(ref, FindQuery.create("shop", "items"), true, true),
                    new EncryptedSecret(new JsonExporter(new ColumnNode(ExportFormat.JSON_MONGO_SHELL)), new FileTarget(json.toString()))));
            assertEquals(2, Files.readAllLines(json).stream().filter(l -> !l.isEmpty()).count());
            transfer(new JsonDocumentSource(new StringDataSource(Files.readString(json))),
                    new ImportSession(connection, "copy", "fromJson", ImportConflictMode.ABORT));
            MongoCollection<Document> fromJson = c.getDatabase("copy").getCollection("fromJson");
            assertEquals(items.find(new Document("_id", 1)).first(), fromJson.find(new Document("_id", 1)).first());
            assertEquals(items.find(new Document("_id", 2)).first(), fromJson.find(new Document("_id", 2)).first());

            // CSV: columns from the first document, embedded fields as dotted paths
            Path csv = dir.resolve("items.csv");
            transfer(new MongoImporter(ref, FindQuery.create("shop", "items"), true, true),
                    new EncryptedSecret(new CsvConverter(new CsvOptions()), new FileTarget(csv.toString())));
            assertEquals("_id,name,price,maker.city,stock,tags", Files.readAllLines(csv).get(0));
            transfer(new FileImporter(new StringDataSource(Files.readString(csv)), new CsvOptions(), -1),
                    new ImportSession(connection, "copy", "fromCsv", ImportConflictMode.ABORT));
            MongoCollection<Document> fromCsv = c.getDatabase("copy").getCollection("fromCsv");
            Document second = fromCsv.find(new Document("_id", 2)).first();
            assertEquals("ink, \"blue\"", second.getString("name"));
            assertEquals(3.25, second.getDouble("price"));
            assertEquals("Bergen", second.get("maker", Document.class).getString("city"));
            assertEquals(0, second.get("stock"));
            assertNull(second.get("tags"));
            assertTrue(fromCsv.find(new Document("_id", 1)).first().getString("tags").contains("\"a\""));
        }
    }

    /** A CSV header with names MongoDB cannot take is refused before a document is written. */
    @Test
    void aCsvHeaderWithInvalidFieldNamesIsRefused() throws Exception {
        try (TestMongoServer s = new TestMongoServer(); MongoClient c = MongoClients.create(s.uri())) {
            Connection3 connection = new Connection3();
            connection.attachClient(c, null);
            AssertionError failed = assertThrows(AssertionError.class, () -> transfer(
                    new FileImporter(new StringDataSource("_id,$price,maker,maker.city,a..b\n1,2,x,Oslo,3\n"), new CsvOptions(), -1),
                    new ImportSession(connection, "copy", "bad", ImportConflictMode.ABORT)));
            Throwable cause = failed.getCause();
            while (!(cause instanceof InvalidFieldNameException)) {
                cause = cause.getCause();
            }
            assertEquals(Set.of("$price", "maker", "a..b"), ((InvalidFieldNameException) cause).getErrors().keySet());
            assertEquals(0, c.getDatabase("copy").getCollection("bad").countDocuments());
        }
    }
}
