package t3.eldanex.gui.currentops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

import com.mongodb.MongoCommandException;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection3;
import app.utils.document.DocumentField;
import app.utils.document.FieldList;
import eldanex.mongodb.app.ConnectionController;
import t3.utils.AppPaths;
import t3.utils.ad.enums.ViewMode;
import testsupport.TestMongoServer;

/**
 * Current Operations lists a long map-reduce, and its Kill Operation (after the confirmation)
 * ends the operation chosen in the list.
 */
class CurrentOpsTabTest {

    @Test
    void killOperationEndsTheChosenOperation() throws Exception {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("currentops").toString());
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try (TestMongoServer s = new TestMongoServer(); MongoClient client = MongoClients.create(s.uri())) {
            client.getDatabase("shop").getCollection("orders").insertOne(new Document("n", 1));
            Connection3 connection = new Connection3();
            connection.attachClient(client, null);
            CompletableFuture<Throwable> slow = CompletableFuture.supplyAsync(() -> {
                try {
                    client.getDatabase("shop").runCommand(new Document("mapReduce", "orders")
                            .append("map", "function() { var t = Date.now(); while (Date.now() < t + 20000) {} }").append("reduce", "function(k, v) { return 1; }")
                            .append("out", new Document("inline", 1)));
                    return null;
                } catch (MongoCommandException e) {
                    return e;
                }
            });
            AppWindow window = AppWindow.create(shell);
            new ConnectionController(window);
            CurrentOpsTab tab = CurrentOpsTab.create(shell, window, connection, null, null);
            int row = -1;
            for (int i = 0; i < 50 && row < 0; i++) {
                tab.refresh();
                pump(display, () -> !tab.getDocsView().getDocuments().isEmpty());
                for (int n = 0; n < tab.getDocsView().getDocuments().size(); n++) {
                    DocumentField op = tab.getDocsView().getDocuments().get(n);
                    if (op.getField("command") instanceof FieldList && ((FieldList) op.getField("command")).hasField("mapReduce")) {
                        row = n;
                    }
                }
            }
            assertTrue(row >= 0, "the running map-reduce is listed");
            tab.setViewMode(ViewMode.TREE_VIEW);
            TreeItem item = tab.getDocsView().getTreeView().getTree().getTree().getItem(row);
            tab.getDocsView().getTreeView().getTree().getTree().setSelection(item);

            Menu menu = new Menu(shell);
            tab.fillContextMenu(menu, tab.getFilterQuery());
            MenuItem kill = null;
            for (MenuItem candidate : menu.getItems()) {
                kill = "Kill Operation".equals(candidate.getText()) ? candidate : kill;
            }
            assertTrue(kill.getEnabled(), "Kill Operation is offered for the chosen operation");
            display.timerExec(100, new Runnable() {
                @Override
                public void run() {
                    for (Shell dialog : display.getShells()) {
                        if (dialog.isVisible() && "Kill Operation".equals(dialog.getText())) {
                            dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
                            return;
                        }
                    }
                    display.timerExec(100, this);
                }
            });
            kill.notifyListeners(SWT.Selection, new Event());
            pump(display, slow::isDone);
            assertEquals(11601, ((MongoCommandException) slow.get(10, TimeUnit.SECONDS)).getErrorCode());
        } finally {
            shell.dispose();
        }
    }

    private static void pump(Display display, BooleanSupplier until) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
        }
    }
}
