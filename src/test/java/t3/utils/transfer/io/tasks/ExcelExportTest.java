package t3.utils.transfer.io.tasks;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.zip.ZipFile;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import app.utils.connman.Connection3;
import app.utils.connman.provider.ConnectionRef;
import t3.utils.export.formatoptions.ExcelOptions;
import t3.utils.pylo.documents.MongoImporter;
import t3.utils.query.model.FindQuery;
import t3.utils.transfer.jobs.task.ImportTask;
import testsupport.TestMongoServer;

/** A collection exported to an Excel workbook through the export pipeline's Excel writer. */
class ExcelExportTest {

    @TempDir
    Path dir;

    @Test
    void aCollectionExportedToExcelFillsOneSheetNamedAfterIt() throws Exception {
        try (TestMongoServer s = new TestMongoServer(); MongoClient c = MongoClients.create(s.uri())) {
            MongoCollection<Document> items = c.getDatabase("shop").getCollection("items");
            items.insertOne(new Document("_id", 1).append("name", "pen").append("price", 1.5)
                    .append("maker", new Document("city", "Oslo")));
            Connection3 connection = new Connection3();
            connection.attachClient(c, null);
            ExcelOptions options = new ExcelOptions();
            options.setCollectionName("items");
            Path xlsx = dir.resolve("items" + options.getFileFormat());

            new ImportTask(new MongoImporter(new ConnectionRef(connection, info -> connection), FindQuery.create("shop", "items"), true, true),
                    new DocumentValue(xlsx, options)).run();

            try (ZipFile zip = new ZipFile(xlsx.toFile())) {
                String workbook = new String(zip.getInputStream(zip.getEntry("xl/workbook.xml")).readAllBytes());
                String sheet = new String(zip.getInputStream(zip.getEntry("xl/worksheets/sheet1.xml")).readAllBytes());
                String strings = new String(zip.getInputStream(zip.getEntry("xl/sharedStrings.xml")).readAllBytes());
                assertTrue(workbook.contains("name=\"items\""));
                assertTrue(strings.contains("maker.city") && strings.contains("Oslo") && strings.contains("pen"));
                assertTrue(sheet.contains("<v>1.5</v>"));
            }
        }
    }
}
