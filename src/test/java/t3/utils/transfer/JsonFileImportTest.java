package t3.utils.transfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionRegistry;
import app.utils.connman.ConnectionStore;
import dbtool.utils.export.ExportJob;
import dbtool.utils.export.FileDataSource;
import dbtool.utils.export.ImportConflictMode;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingContext;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;
import t3.utils.AppPaths;
import t3.utils.export.importunit.ImportTarget;
import t3.utils.export.importunit.JsonImportUnit;
import t3.utils.progress.ProgressJobFactory;
import t3.utils.progress.ProgressTask;
import testsupport.TestMongoServer;

/**
 * The JSON import job as the import tab starts it: a file holding one array of documents and a
 * file of one document a line ending in a newline (as the JSON export writes it) are validated
 * and imported, and each run ends "Done" in the operations view.
 */
class JsonFileImportTest {

    @TempDir
    Path dir;

    @Test
    void anArrayFileAndANewlineEndedFileAreImported() throws Exception {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("json-import").toString());
        Path array = dir.resolve("array.json");
        Files.writeString(array, "[\n{\"_id\": 1, \"city\": \"Oslo\"},\n{\"_id\": 2, \"city\": \"Lyon\"}\n]\n");
        Path lines = dir.resolve("lines.json");
        Files.writeString(lines, "{\"_id\": 3, \"city\": \"Rome\"}\n{\"_id\": 4, \"city\": \"Kyiv\"}\n");
        try (TestMongoServer s = new TestMongoServer(); MongoClient c = MongoClients.create(s.uri())) {
            ConnectionManager manager = new ConnectionManager(new ConnectionStore(dir.resolve("connections.json")));
            Connection3 connection = new Connection3();
            connection.setName("local");
            connection.setHostAndPort(s.host(), s.port());
            assertTrue(manager.store(connection));
            ProgressJobFactory operations = new ProgressJobFactory(t -> { });
            ImportExportService service = new ImportExportService(operations, new ConnectionRegistry(manager), () -> null);
            TransferOptions options = new TransferOptions() {
                @Override public Path getBinaryDir() { return null; }
                @Override public Path getOutputDir() { return dir; }
                @Override public java.util.concurrent.Executor getExecutor() { return Executors.newCachedThreadPool(); }
            };

            CountDownLatch finished = new CountDownLatch(2);
            for (Path file : List.of(array, lines)) {
                String collection = file.getFileName().toString().replace(".json", "");
                ImportTarget target = new ImportTarget(connection.getId(), "shop", collection, ImportConflictMode.ABORT);
                target.setDataMaskingUnit(DataMaskingUnit.createDefault(new DataMaskingContext(), "shop", collection));
                service.runImport(new ExportJob(List.of(new JsonImportUnit(FileDataSource.fromPath(file), target, true))),
                        options, finished::countDown, false);
            }
            assertTrue(finished.await(30, TimeUnit.SECONDS), () -> "an import did not end: " + describe(operations));

            assertEquals(List.of(new Document("_id", 1).append("city", "Oslo"), new Document("_id", 2).append("city", "Lyon")),
                    c.getDatabase("shop").getCollection("array").find().into(new ArrayList<>()));
            assertEquals(List.of(new Document("_id", 3).append("city", "Rome"), new Document("_id", 4).append("city", "Kyiv")),
                    c.getDatabase("shop").getCollection("lines").find().into(new ArrayList<>()));
            // the roots end just after the callbacks of their last child
            Thread.sleep(200);
            List<String> roots = new ArrayList<>();
            for (ProgressTask task : operations.getTasks()) {
                if (task.getParent() == null) {
                    roots.add(task.getDescription());
                }
            }
            assertEquals(List.of("Done", "Done"), roots, () -> describe(operations));
        }
    }

    private static String describe(ProgressJobFactory operations) {
        StringBuilder text = new StringBuilder();
        for (ProgressTask task : operations.getTasks()) {
            text.append('\n').append(task.getTitle().getString()).append(": ").append(task.getDescription())
                    .append(' ').append(task.getLog().stream().map(ProgressTask.LogEntry::getText).toList());
        }
        return text.toString();
    }
}
