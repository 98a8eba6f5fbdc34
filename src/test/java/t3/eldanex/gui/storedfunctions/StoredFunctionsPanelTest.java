package t3.eldanex.gui.storedfunctions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.bson.Document;
import org.bson.types.Code;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.IndexOptions;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.DatabaseMenuOwner;
import app.utils.connman.Connection3;
import eldanex.mongodb.app.ConnectionController;
import t3.utils.swt.tabs.AppTabItem;
import t3.utils.widgets.tabs.SessionRestorer;
import t3.utils.AppPaths;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.DatabaseNode;
import testsupport.TestMongoServer;

/**
 * The stored functions panel as the tree opens it: Add / Edit Stored Functions on a database and
 * a double click on its system.js each open one panel; typing a name does not save, and a save
 * the server refuses (a unique index on the code) is reported while the tab stays unsaved.
 */
class StoredFunctionsPanelTest {

    @Test
    void aDatabaseOpensItsPanelAndARefusedSaveIsReported() throws Exception {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("functions").toString());
        Shell shell = new Shell(Display.getDefault());
        try (TestMongoServer s = new TestMongoServer(); MongoClient client = MongoClients.create(s.uri())) {
            MongoCollection<Document> js = client.getDatabase("shop").getCollection("system.js");
            js.insertOne(new Document("_id", "f1").append("value", new Code("function () {\n\treturn;\n}")));
            js.createIndex(new Document("value", 1), new IndexOptions().unique(true));
            Connection3 connection = new Connection3();
            connection.attachClient(client, null);
            ConnectionNode root = ConnectionNode.create(connection);
            DatabaseNode shop = root.getDatabaseNode("shop");
            shop.loadChildren(f -> { });
            AppWindow window = AppWindow.create(shell);
            new ConnectionController(window);
            window.setTreeInput(new ArrayList<>(List.of(root)));
            DatabaseMenuOwner tree = window.getTreeWrapper();

            tree.select(shop, false);
            StoredFunctionsPanel panel = tree.getContextMenuModel();
            assertNotNull(panel, "Add / Edit Stored Functions on a database opens its functions");
            tree.select(shop.getCollection("system.js"), false);
            tree.getTree().notifyListeners(SWT.DefaultSelection, new Event());
            assertEquals(2, countPanels(shell), "a double click on system.js opens one panel");

            panel.openNewFunction();
            FunctionTab tab = (FunctionTab) panel.tabFolder.getSelection().getControl();
            Event key = new Event();
            key.keyCode = 'a';
            key.character = 'a';
            tab.nameInput.notifyListeners(SWT.KeyDown, key);
            assertFalse(panel.commandInProgress, "a key typed in the name does not save");

            AtomicReference<String> shown = new AtomicReference<>();
            closeErrorDialog(shown);
            assertFalse(panel.trySaveFunction(tab));
            assertTrue(String.valueOf(shown.get()).contains("E11000"), String.valueOf(shown.get()));
            assertTrue(tab.getNeedsSave());
            assertEquals(1, js.countDocuments());
        } finally {
            shell.dispose();
        }
    }

    @Test
    void aPanelSavedAtExitComesBackListingTheServersFunctions() throws Exception {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("functions").toString());
        Shell shell = new Shell(Display.getDefault());
        try (TestMongoServer s = new TestMongoServer(); MongoClient client = MongoClients.create(s.uri())) {
            MongoCollection<Document> js = client.getDatabase("shop").getCollection("system.js");
            js.insertOne(new Document("_id", "f1").append("value", new Code("function (x) { return x * 2; }")));
            Connection3 connection = new Connection3();
            connection.attachClient(client, null);
            ConnectionNode root = ConnectionNode.create(connection);
            AppWindow window = AppWindow.create(shell);
            new ConnectionController(window);
            window.setTreeInput(new ArrayList<>(List.of(root)));
            window.getTreeWrapper().select(root.getDatabaseNode("shop"), false);
            StoredFunctionsPanel panel = window.getTreeWrapper().getContextMenuModel();
            panel.selectFunction("f1");
            spinUntil(() -> panel.tabFolder.getItemCount() == 1);

            // What the session keeps at exit; the next start restores it and shows it first, which
            // opens its connection and then refreshes its list (queued while the first ran).
            Map<String, Object> saved = window.getDocumentTabs().saveState(panel.getTabItem(), true);
            saved.put("class", panel.getStateDescriptor().getClass().getName());
            AppTabItem item = SessionRestorer.restoreTab(window.getDocumentTabs(), window.getDocumentTabs(), saved);
            window.getDocumentTabs().showTab(item);
            StoredFunctionsPanel restored = (StoredFunctionsPanel) item.getContent();
            spinUntil(() -> List.of(restored.functionList.getItems()).contains("f1"));
            assertEquals(List.of("f1"), List.of(restored.functionList.getItems()));
            // its function tab comes back with the function's code (not the blank restore panel)
            List<String> codes = new ArrayList<>();
            for (var tab : restored.tabFolder.getItems()) {
                Control content = tab.getControl();
                codes.add(content instanceof FunctionTab ? ((FunctionTab) content).getParsedCode() : String.valueOf(content));
            }
            assertTrue(codes.stream().anyMatch(c -> c.contains("x * 2")), codes.toString());
        } finally {
            shell.dispose();
        }
    }

    private static void spinUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!Display.getDefault().readAndDispatch()) {
                Thread.sleep(10);
            }
        }
    }

    private static int countPanels(Control control) {
        int n = control instanceof StoredFunctionsPanel ? 1 : 0;
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                n += countPanels(child);
            }
        }
        return n;
    }

    /** Closes the error dialog the save opens and keeps the texts it showed. */
    private static void closeErrorDialog(AtomicReference<String> shown) {
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + 5000;
        display.timerExec(50, new Runnable() {
            @Override
            public void run() {
                for (Shell s : display.getShells()) {
                    if (s.isVisible() && "JS Function Error".equals(s.getText())) {
                        StringBuilder texts = new StringBuilder();
                        collectTexts(s, texts);
                        shown.set(texts.toString());
                        s.close();
                        return;
                    }
                }
                if (System.currentTimeMillis() < end) {
                    display.timerExec(50, this);
                }
            }
        });
    }

    private static void collectTexts(Control control, StringBuilder texts) {
        if (control instanceof Label) {
            texts.append(((Label) control).getText()).append('\n');
        } else if (control instanceof Text) {
            texts.append(((Text) control).getText()).append('\n');
        } else if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                collectTexts(child, texts);
            }
        }
    }
}
