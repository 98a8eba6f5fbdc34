package t3.utils.transfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.bson.Document;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionRegistry;
import dbtool.utils.export.ClipboardImportSource;
import dbtool.utils.export.ExportRequest;
import dbtool.utils.export.ExportSettings;
import t3.utils.AppPaths;
import t3.utils.export.selection.ExportSelection;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.unit.ExportUnit;
import t3.utils.export.unit.ExportUnitFactory;
import t3.utils.export.wizard.pages.options.ExportFormat;
import t3.utils.progress.ProgressJobFactory;
import testsupport.TestMongoServer;

/** A JSON export of a collection aimed at the clipboard (the export tab's clipboard choice) puts its text there. */
class ClipboardExportTest {

    @TempDir
    Path dir;

    @Test
    void aJsonExportToTheClipboardLeavesTheDocumentsThere() throws Exception {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("clipboard-export").toString());
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try (TestMongoServer s = new TestMongoServer(); MongoClient c = MongoClients.create(s.uri())) {
            c.getDatabase("shop").getCollection("orders").insertMany(List.of(new Document("_id", 1).append("item", "pen, blue"),
                    new Document("_id", 2).append("item", "ink")));
            AppWindow.create(shell);
            Connection3 connection = new Connection3();
            connection.setName("local");
            connection.setHostAndPort(s.host(), s.port());
            assertTrue(ConnectionManager.getInstance().store(connection));
            ImportExportService service = new ImportExportService(new ProgressJobFactory(t -> { }),
                    new ConnectionRegistry(ConnectionManager.getInstance()), () -> null);
            TransferOptions options = new TransferOptions() {
                @Override public Path getBinaryDir() { return null; }
                @Override public Path getOutputDir() { return dir; }
                @Override public java.util.concurrent.Executor getExecutor() { return Executors.newCachedThreadPool(); }
            };
            ExportUnit unit = ExportUnitFactory.createUnit(new CollectionSource(connection.getId(), "shop", "orders"), ExportFormat.JSON);
            unit.setTarget(new ExportSelection(ClipboardImportSource.fromActiveShell()));

            service.runExport(new ExportRequest(UUID.randomUUID(), new ExportSettings(), List.of(unit)), options, false);
            Clipboard clipboard = new Clipboard(display);
            String text = null;
            for (long end = System.currentTimeMillis() + 20000; text == null && System.currentTimeMillis() < end; ) {
                if (!display.readAndDispatch()) {
                    Thread.sleep(20);
                }
                text = (String) clipboard.getContents(TextTransfer.getInstance());
            }
            clipboard.dispose();
            assertEquals("{\"_id\": 1, \"item\": \"pen, blue\"}\n{\"_id\": 2, \"item\": \"ink\"}", String.valueOf(text).strip());
        } finally {
            shell.dispose();
        }
    }
}
