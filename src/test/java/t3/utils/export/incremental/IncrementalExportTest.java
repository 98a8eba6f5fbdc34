package t3.utils.export.incremental;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionRegistry;
import dbtool.utils.export.ExportRequest;
import dbtool.utils.export.ExportSettings;
import dbtool.utils.export.FileDataSource;
import t3.utils.AppPaths;
import t3.utils.LicenseChecker;
import t3.utils.export.selection.ExportSelection;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.unit.ExportUnit;
import t3.utils.export.unit.ExportUnitFactory;
import t3.utils.export.wizard.pages.options.ExportFormat;
import t3.utils.progress.ProgressJobFactory;
import t3.utils.progress.ProgressTask;
import t3.utils.transfer.ImportExportService;
import t3.utils.transfer.TransferOptions;
import stubs.license.LicenseServer;
import testsupport.TestMongoServer;

/**
 * A JSON export unit set to incremental execution on _id (as the export tab's incremental options
 * leave it), run twice with a document added between: the second run writes only the new one.
 */
class IncrementalExportTest {

    @TempDir
    Path dir;

    @Test
    void theSecondRunWritesOnlyTheDocumentAddedSinceTheFirst() throws Exception {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("incremental").toString());
        LicenseServer licence = new LicenseServer(0);
        System.setProperty("licensePortalApiUrl", licence.url());
        try (TestMongoServer s = new TestMongoServer(); MongoClient c = MongoClients.create(s.uri())) {
            LicenseChecker.installInitialTrial();
            LicenseChecker.refreshLicenseState();
            MongoCollection<Document> orders = c.getDatabase("shop").getCollection("orders");
            orders.insertMany(List.of(new Document("_id", 1).append("item", "pen"), new Document("_id", 2).append("item", "ink")));
            Connection3 connection = new Connection3();
            connection.setName("local");
            connection.setHostAndPort(s.host(), s.port());
            assertTrue(ConnectionManager.getInstance().store(connection));
            ProgressJobFactory operations = new ProgressJobFactory(t -> { });
            ImportExportService service = new ImportExportService(operations,
                    new ConnectionRegistry(ConnectionManager.getInstance()), () -> null);
            TransferOptions options = new TransferOptions() {
                @Override public Path getBinaryDir() { return null; }
                @Override public Path getOutputDir() { return dir; }
                @Override public java.util.concurrent.Executor getExecutor() { return Executors.newCachedThreadPool(); }
            };
            Path file = dir.resolve("orders.json");
            ExportUnit unit = ExportUnitFactory.createUnit(new CollectionSource(connection.getId(), "shop", "orders"), ExportFormat.JSON);
            unit.setTarget(new ExportSelection(FileDataSource.fromPath(file)));
            unit.setEnabled(true);
            unit.setTitle("_id");

            run(service, options, operations, unit);
            assertEquals(2, Files.readAllLines(file).stream().filter(l -> !l.isBlank()).count(), Files.readString(file));
            orders.insertOne(new Document("_id", 3).append("item", "pad"));
            run(service, options, operations, unit);
            assertEquals(List.of("{\"_id\": 3, \"item\": \"pad\"}"),
                    Files.readAllLines(file).stream().filter(l -> !l.isBlank()).toList());
        } finally {
            System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("incremental-after").toString());
            LicenseChecker.refreshLicenseState();
            licence.close();
        }
    }

    @Test
    void okOnTheShownDefaultFieldKeepsIt() {
        Shell shell = new Shell(Display.getDefault());
        IncrementalOptionsDialog dialog = new IncrementalOptionsDialog(shell, new LinkedHashSet<>(), true, null, null, null);
        dialog.setBlockOnOpen(false);
        dialog.open();
        try {
            // the field shows "_id"; OK without typing takes it as the resume field
            assertEquals("_id", dialog.getResumeField());
        } finally {
            dialog.close();
            while (Display.getDefault().readAndDispatch()) {
            }
            shell.dispose();
        }
    }

    private static void run(ImportExportService service, TransferOptions options, ProgressJobFactory operations,
            ExportUnit unit) throws Exception {
        int before = operations.getTasks().size();
        service.runExport(new ExportRequest(UUID.randomUUID(), new ExportSettings(), List.of(unit)), options, false);
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            List<ProgressTask> tasks = operations.getTasks().subList(before, operations.getTasks().size());
            if (!tasks.isEmpty() && tasks.stream().filter(t -> t.getParent() == null).allMatch(ProgressTask::isDone)) {
                Thread.sleep(300);
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the export did not end");
    }
}
