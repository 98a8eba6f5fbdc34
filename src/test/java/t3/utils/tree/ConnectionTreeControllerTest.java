package t3.utils.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.DatabaseMenuOwner;
import app.eldanex.gui.MenuState;
import app.utils.connman.Connection3;
import eldanex.mongodb.app.ConnectionController;
import stubs.license.LicenseServer;
import t3.eldanex.gui.tabs.TabFactory;
import t3.utils.AppPaths;
import t3.utils.LicenseChecker;
import t3.utils.descriptors.TabKey;
import testsupport.TestMongoServer;

/**
 * The connection tree of the main window against a server: the context menu a node gets, paste
 * offered from what the tree's copy put on its clipboard, and a collection opened by activating
 * its node (a folder only expands).
 */
class ConnectionTreeControllerTest {

    private LicenseServer licenseServer;
    private Shell shell;

    @BeforeEach
    void trialAndWindow() throws Exception {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("tree-controller").toString());
        licenseServer = new LicenseServer(0);
        System.setProperty("licensePortalApiUrl", licenseServer.url());
        LicenseChecker.installInitialTrial();
        LicenseChecker.refreshLicenseState();
        shell = new Shell(Display.getDefault());
    }

    @AfterEach
    void close() throws Exception {
        shell.dispose();
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("tree-controller-after").toString());
        LicenseChecker.refreshLicenseState();
        licenseServer.close();
    }

    @Test
    void menusFollowTheNodeAndActivatingACollectionOpensItsTab() {
        try (TestMongoServer s = new TestMongoServer(); MongoClient client = MongoClients.create(s.uri())) {
            client.getDatabase("shop").getCollection("orders").insertOne(new Document("n", 1));
            Connection3 connection = new Connection3();
            connection.setName("local");
            connection.attachClient(client, null);
            ConnectionNode root = ConnectionNode.create(connection);
            DatabaseNode shop = root.getDatabaseNode("shop");
            shop.loadChildren(f -> { });
            CollectionInfo orders = shop.getCollection("orders");

            AppWindow window = AppWindow.create(shell);
            window.setTreeInput(new ArrayList<>(List.of(root)));
            DatabaseMenuOwner tree = window.getTreeWrapper();

            tree.select(shop, false);
            MenuState database = tree.getMenuState();
            assertTrue(database.addCollection);
            assertFalse(database.openCollection);

            tree.select(orders, false);
            MenuState collection = tree.getMenuState();
            assertTrue(collection.openCollection);
            assertTrue(collection.drop);
            assertFalse(collection.addCollection);
            assertFalse(collection.paste, "nothing copied yet");

            // what Copy Index leaves on the tree's clipboard
            tree.getClipboard().getIndexes().add(new IndexSource(connection, "shop", "orders", "_id_"));
            assertTrue(tree.getMenuState().paste);

            TabKey key = new TabKey(connection, "shop", "orders", null);
            assertNull(TabFactory.findExistingTab(AppWindow.getShell(), app.eldanex.gui.CollectionTab.class, key));
            tree.activateSelected();
            assertNotNull(TabFactory.findExistingTab(AppWindow.getShell(), app.eldanex.gui.CollectionTab.class, key));

            // a folder (collections, users and the like) only expands
            tree.select(orders.getParent(), false);
            tree.activateSelected();
            assertTrue(tree.getViewer().getExpandedState(orders.getParent()));
        }
    }

    @Test
    void aConnectedConnectionOffersAddDatabaseAndAddsIt() {
        try (TestMongoServer s = new TestMongoServer(); MongoClient client = MongoClients.create(s.uri())) {
            AppWindow window = AppWindow.create(shell);
            new ConnectionController(window);
            Connection3 connection = new Connection3();
            connection.setName("local");
            connection.attachClient(client, null);
            ConnectionNode root = ConnectionNode.create(connection);
            window.setTreeInput(new ArrayList<>(List.of(root)));
            DatabaseMenuOwner tree = window.getTreeWrapper();
            tree.select(root, false);
            assertTrue(tree.buildPasteFlags().addNew, "the connection's menu offers Add Database");
            Menu context = tree.getTree().getMenu();
            context.notifyListeners(SWT.Show, new Event());
            MenuItem migration = Arrays.stream(context.getItems())
                    .filter(i -> i.getText().equals("&SQL Migration")).findFirst().orElseThrow();
            assertTrue(Arrays.stream(migration.getMenu().getItems()).allMatch(MenuItem::getEnabled),
                    "a connected connection offers both migration directions");

            Menu database = Arrays.stream(shell.getMenuBar().getItems())
                    .filter(i -> i.getText().equals("&Database")).findFirst().orElseThrow().getMenu();
            database.notifyListeners(SWT.Show, new Event());
            MenuItem add = database.getItem(0);
            assertEquals("&Add Database...", add.getText());
            assertTrue(add.getEnabled(), "the Database menu enables Add Database");

            // the name dialog is answered as soon as it opens
            Display display = shell.getDisplay();
            display.timerExec(200, () -> {
                Shell dialog = display.getActiveShell();
                ((Text) find(dialog, Text.class)).setText("inventory");
                dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
            });
            add.notifyListeners(SWT.Selection, new Event());
            long end = System.currentTimeMillis() + 10_000;
            while (root.findDatabase("inventory") == null && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) {
                    display.timerExec(20, () -> { });
                    display.sleep();
                }
            }
            assertNotNull(root.findDatabase("inventory"));
        }
    }

    private static Control find(Composite parent, Class<?> type) {
        for (Control c : parent.getChildren()) {
            if (type.isInstance(c)) {
                return c;
            }
            if (c instanceof Composite) {
                Control found = find((Composite) c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
