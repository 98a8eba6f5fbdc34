package t3.utils.transfer.io.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import app.utils.connman.Connection3;
import app.utils.connman.provider.ConnectionRef;
import app.veltavio.SqlFormat;
import t3.utils.export.formatoptions.SqlOptions;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.unit.ExportUnitFactory;
import t3.utils.export.unit.SqlExportUnit;
import t3.utils.export.wizard.pages.options.ExportFormat;
import t3.utils.jobs.transfer.sink.DocumentValue;
import t3.utils.jobs.transfer.sink.ImportSinkTask;
import t3.utils.pylo.documents.MongoImporter;
import t3.utils.query.model.FindQuery;
import t3.utils.transfer.io.tasks.formats.Command;
import t3.utils.transfer.jobs.session.target.FileTarget;
import t3.utils.transfer.jobs.task.ImportTask;
import testsupport.TestMongoServer;

/**
 * SQL export: a collection written to a .sql file as one INSERT a document through the pipeline
 * the SQL export unit builds (collection source, SQL format writer, file target), with the values
 * as literals of the chosen flavour.
 */
class SqlExportTest {

    @TempDir
    Path dir;

    @Test
    void aCollectionIsExportedAsInsertStatements() throws Exception {
        try (TestMongoServer s = new TestMongoServer(); MongoClient c = MongoClients.create(s.uri())) {
            MongoCollection<Document> items = c.getDatabase("shop").getCollection("items");
            ObjectId id = new ObjectId("65a1b2c3d4e5f60718293a4b");
            items.insertOne(new Document("_id", id).append("name", "O'Brien pen").append("price", 1.5)
                    .append("stock", 12L).append("active", true).append("tags", Arrays.asList("a", "b")));
            items.insertOne(new Document("_id", 2).append("name", null).append("maker", new Document("city", "Oslo")));
            Connection3 connection = new Connection3();
            connection.attachClient(c, null);
            ConnectionRef ref = new ConnectionRef(connection, info -> connection);

            SqlExportUnit unit = (SqlExportUnit) ExportUnitFactory.createUnit(
                    new CollectionSource(null, "shop", "items"), ExportFormat.SQL);
            SqlOptions options = unit.getSqlOptions();
            options.sqlFormat = SqlFormat.POSTGRE;
            Path sql = dir.resolve("items.sql");
            ImportTask task = new ImportTask(new MongoImporter(ref, FindQuery.create("shop", "items"), true, true),
                    new EncryptedSecret(new Command("Collection: shop.items", options), new FileTarget(sql.toString())));
            List<Object> outcome = new ArrayList<>();
            task.setSink(new ImportSinkTask() {
                @Override public void onCompleted(DocumentValue v) { outcome.add(v); }
                @Override public void onAborted(DocumentValue v) { outcome.add("aborted"); }
                @Override public void onFailed(DocumentValue v, Throwable error) { outcome.add(error); }
                @Override public void onMessage(String message) { }
            });
            task.run();

            assertEquals(DocumentValue.class, outcome.get(0).getClass(), () -> "export failed: " + outcome);
            List<String> lines = Files.readAllLines(sql);
            assertEquals("-- Collection: shop.items", lines.get(0));
            assertEquals("INSERT INTO \"items\" (\"_id\", \"name\", \"price\", \"stock\", \"active\", \"tags\") VALUES "
                    + "('65a1b2c3d4e5f60718293a4b', 'O''Brien pen', 1.5, 12, TRUE, '[\"a\", \"b\"]');", lines.get(1));
            assertEquals("INSERT INTO \"items\" (\"_id\", \"name\", \"maker\") VALUES (2, NULL, '{\"city\": \"Oslo\"}');", lines.get(2));
            assertEquals(3, lines.size());
        }
    }
}
