package t3.utils.export.importer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionRegistry;
import dbtool.utils.export.ExportJob;
import dbtool.utils.export.ImportConflictMode;
import t3.utils.AppPaths;
import t3.utils.export.importunit.ImportTarget;
import t3.utils.export.importunit.ImportUnit;
import t3.utils.progress.ProgressJobFactory;
import t3.utils.transfer.ImportExportService;
import t3.utils.transfer.TransferOptions;
import testsupport.TestMongoServer;

/**
 * Gzipped mongodump output (the program's own dump: a folder, and an archive) restored into
 * another database by the BSON folder and archive import tabs' units: every document arrives.
 */
class BsonDumpImportTest {

    @TempDir
    Path dir;

    /** The archive tab's unit, reached from its subclass. */
    private static final class ArchiveTab extends BsonArchiveImportWizard {
        ArchiveTab(Composite parent, ImportTarget target) {
            super(parent, target);
        }

        ImportUnit unit(String source, ImportTarget target) {
            return createUnit(source, target);
        }
    }

    private void tool(String name, String mainClass) throws Exception {
        Path script = dir.resolve("bin").resolve(name);
        Files.createDirectories(script.getParent());
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        Files.writeString(script, "#!/bin/sh\nexec '" + java + "' -cp '" + System.getProperty("java.class.path")
                + "' " + mainClass + " \"$@\"\n");
        Files.setPosixFilePermissions(script, PosixFilePermissions.fromString("rwx------"));
    }

    private void dump(TestMongoServer s, String... args) throws Exception {
        List<String> command = new java.util.ArrayList<>(List.of(dir.resolve("bin/mongodump").toString(),
                "--host", s.host(), "--port", String.valueOf(s.port()), "--db", "shop", "--gzip"));
        command.addAll(List.of(args));
        assertEquals(0, new ProcessBuilder(command).redirectErrorStream(true).start().waitFor());
    }

    @Test
    void gzippedFolderAndArchiveDumpsAreRestoredIntoAnotherDatabase() throws Exception {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("bson-import").toString());
        tool("mongodump", "stubs.mongotools.MongoDump");
        tool("mongorestore", "stubs.mongotools.MongoRestore");
        Shell shell = new Shell(Display.getDefault());
        try (TestMongoServer s = new TestMongoServer(); MongoClient c = MongoClients.create(s.uri())) {
            c.getDatabase("shop").getCollection("orders").insertMany(List.of(new Document("_id", 1),
                    new Document("_id", 2).append("item", "ink"), new Document("_id", 3).append("tags", List.of("a"))));
            dump(s, "--out", dir.resolve("dump").toString());
            dump(s, "--archive=" + dir.resolve("shop.agz"));
            Connection3 connection = new Connection3();
            connection.setName("local");
            connection.setHostAndPort(s.host(), s.port());
            assertTrue(ConnectionManager.getInstance().store(connection));
            ImportExportService service = new ImportExportService(new ProgressJobFactory(t -> { }),
                    new ConnectionRegistry(ConnectionManager.getInstance()), () -> null);
            TransferOptions options = new TransferOptions() {
                @Override public Path getBinaryDir() { return dir.resolve("bin"); }
                @Override public Path getOutputDir() { return dir; }
                @Override public java.util.concurrent.Executor getExecutor() { return Executors.newCachedThreadPool(); }
            };

            ImportTarget folderTarget = new ImportTarget(connection.getId(), "copy1", null, ImportConflictMode.ABORT);
            // the dump's own folder is chosen; its database folder is found inside it
            ImportUnit folder = new BsonFolderImportWizard(shell, connection.getId(), "copy1", ImportConflictMode.ABORT)
                    .createUnit(dir.resolve("dump").toString(), folderTarget);
            ImportTarget archiveTarget = new ImportTarget(connection.getId(), "copy2", null, ImportConflictMode.ABORT);
            ImportUnit archive = new ArchiveTab(shell, archiveTarget).unit(dir.resolve("shop.agz").toString(), archiveTarget);
            CountDownLatch finished = new CountDownLatch(2);
            service.runImport(new ExportJob(List.of(folder)), options, finished::countDown, false);
            service.runImport(new ExportJob(List.of(archive)), options, finished::countDown, false);
            assertTrue(finished.await(60, TimeUnit.SECONDS));

            assertEquals(3, c.getDatabase("copy1").getCollection("orders").countDocuments());
            assertEquals(3, c.getDatabase("copy2").getCollection("orders").countDocuments());
        } finally {
            shell.dispose();
        }
    }
}
