package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.model.Indexes;

import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager;
import eldanex.mongodb.app.ConnectionController;
import stubs.license.LicenseServer;
import t3.utils.AppPaths;
import t3.utils.LicenseChecker;
import t3.utils.progress.ProgressTask;
import t3.utils.tree.CollectionInfo;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.IndexNode;
import t3.utils.tree.IndexesFolder;
import testsupport.TestMongoServer;

/**
 * What the connection tree's menus and keys do to the selected node, against a server: refresh,
 * drop, copy and paste of databases and collections, duplicate, the folders' menus, statistics
 * and server info.
 */
class ConnectionTreeActionsTest {

    private LicenseServer licenseServer;
    private Shell shell;
    private TestMongoServer server;
    private MongoClient client;
    private AppWindow window;
    private DatabaseMenuOwner tree;
    private ConnectionNode root;

    @BeforeEach
    void windowOnAServer() throws Exception {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("tree-actions").toString());
        licenseServer = new LicenseServer(0);
        System.setProperty("licensePortalApiUrl", licenseServer.url());
        LicenseChecker.installInitialTrial();
        LicenseChecker.refreshLicenseState();
        shell = new Shell(Display.getDefault());
        server = new TestMongoServer();
        client = MongoClients.create(server.uri());
        client.getDatabase("shop").getCollection("orders").insertOne(new Document("n", 1));
        client.getDatabase("shop").getCollection("orders").createIndex(Indexes.ascending("n"));
        client.getDatabase("shop").getCollection("customers").insertOne(new Document("n", 2));
        window = AppWindow.create(shell);
        new ConnectionController(window);
        Connection3 connection = new Connection3();
        connection.setName("local");
        connection.attachClient(client, null);
        root = ConnectionNode.create(connection);
        window.setTreeInput(new ArrayList<>(List.of(root)));
        tree = window.getTreeWrapper();
    }

    @AfterEach
    void close() throws Exception {
        // work the test left running (tree loads, refreshes) ends while its server is still up
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            if (!shell.getDisplay().readAndDispatch()) {
                Thread.sleep(10);
            }
        }
        shell.dispose();
        client.close();
        server.close();
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("tree-actions-after").toString());
        LicenseChecker.refreshLicenseState();
        licenseServer.close();
    }

    private DatabaseNode loadedShop() {
        DatabaseNode shop = root.getDatabaseNode("shop");
        shop.loadChildren(f -> { });
        return shop;
    }

    @Test
    void refreshSelectedItemReadsWhatWasAddedOutside() {
        DatabaseNode shop = loadedShop();
        client.getDatabase("shop").getCollection("added").insertOne(new Document());
        tree.select(shop, false);
        tree.refreshSelectedItem();
        assertNotNull(shop.getCollection("added"), "the database is read again");

        client.getDatabase("shop").getCollection("added2").insertOne(new Document());
        tree.select(shop.getCollectionsFolder(), false);
        tree.refreshSelectedItem();
        assertNotNull(shop.getCollection("added2"), "its Collections folder reads the database again");
    }

    @Test
    void refreshSelectedItemOnTheUsersFolderReadsTheUsersAgain() {
        DatabaseNode shop = loadedShop();
        client.getDatabase("shop").runCommand(new Document("createUser", "bob").append("pwd", "pw").append("roles", List.of()));
        tree.select(shop.getUsersNode(), false);
        tree.refreshSelectedItem();
        assertEquals(1, shop.getUsersNode().getChildCount());
    }

    @Test
    void refreshSelectedItemOnTheIndexesFolderReadsTheIndexesAgain() {
        IndexesFolder indexes = loadedShop().getCollection("orders").getIndexesNode();
        assertEquals(2, indexes.getIndexes().size());
        tree.select(indexes, false);
        client.getDatabase("shop").getCollection("orders").dropIndex("n_1");
        Event f5 = new Event();
        f5.keyCode = SWT.F5;
        tree.getTree().notifyListeners(SWT.KeyDown, f5);
        assertEquals(1, indexes.getIndexes().size(), "F5 reads the indexes again");

        client.getDatabase("shop").getCollection("orders").createIndex(Indexes.ascending("m"));
        contextItem("Refres&h Selected Item").notifyListeners(SWT.Selection, new Event());
        assertEquals(2, indexes.getIndexes().size(), "so does the menu's Refresh Selected Item");
    }

    @Test
    void aCollectionTabOpenBeforeRefreshAllReadsTheDocumentsAfterIt() {
        root.getConnection().setHostAndPort(server.host(), server.port());
        List<Object> open = window.getConnectionApp().getConnections();
        open.add(root);
        window.setTreeInput(open);
        CollectionTab orders = window.openCollectionTab(root.getConnection(), "shop", "orders", "test");
        waitFor(() -> orders.getDocsView().getDocuments().size() == 1);
        tree.select(root, false);
        Event refreshAll = new Event();
        refreshAll.keyCode = 'r';
        refreshAll.stateMask = SWT.MOD1 | SWT.MOD2;
        tree.getTree().notifyListeners(SWT.KeyDown, refreshAll);
        waitFor(() -> open.get(0) != root);
        assertTrue(orders.isConnected(), "the tab keeps its connection open");
        ((ConnectionNode) open.get(0)).getConnection().getDatabase("shop").getCollection("orders").insertOne(new Document("n", 3));
        orders.runPanelAction();
        waitFor(() -> orders.getDocsView().getDocuments().size() == 2);
    }

    @Test
    void dropsADatabaseNeverExpanded() {
        tree.select(root.getDatabaseNode("shop"), false);
        pressDefaultButtonOfNextDialog();
        window.copySelectedDatabases();
        waitFor(() -> !client.listDatabaseNames().into(new ArrayList<>()).contains("shop"));
    }

    @Test
    void copiedDatabaseIsPastedOnItsConnectionWithItsCollectionsOnce() {
        client.getDatabase("shop").createCollection("empty");
        tree.select(loadedShop(), false);
        pressDefaultButtonOfNextDialog();
        tree.copyDatabases();
        tree.select(root, false);
        assertTrue(tree.buildPasteFlags().pasteDatabases, "Paste Database is offered on the connection");

        pressDefaultButtonOfNextDialog(); // the name clash dialog offers Copy_of_shop
        tree.pasteItems();
        waitFor(() -> client.getDatabase("Copy_of_shop").getCollection("customers").countDocuments() == 1);
        assertEquals(1, client.getDatabase("Copy_of_shop").getCollection("orders").countDocuments(), "each collection is copied once");
        waitFor(() -> client.getDatabase("Copy_of_shop").listCollectionNames().into(new ArrayList<>()).contains("empty"));
    }

    @Test
    void dropCollectionFromTheMenuAndWithTheDeleteKey() {
        DatabaseNode shop = loadedShop();
        tree.select(shop.getCollection("orders"), false);
        pressDefaultButtonOfNextDialog();
        contextItem("D&rop Collection").notifyListeners(SWT.Selection, new Event());
        waitFor(() -> !collectionNames().contains("orders"));

        tree.select(shop.getCollection("customers"), false);
        pressDefaultButtonOfNextDialog();
        Event delete = new Event();
        delete.keyCode = SWT.DEL;
        tree.getTree().notifyListeners(SWT.KeyDown, delete);
        waitFor(() -> !collectionNames().contains("customers"));
    }

    @Test
    void deleteKeyDropsTheSelectedIndex() {
        CollectionInfo orders = loadedShop().getCollection("orders");
        IndexNode index = orders.getIndexesNode().getIndexes().stream()
                .filter(i -> i.getIndexName().equals("n_1")).findFirst().orElseThrow();
        tree.select(index, false);
        pressDefaultButtonOfNextDialog();
        Event delete = new Event();
        delete.keyCode = SWT.DEL;
        tree.getTree().notifyListeners(SWT.KeyDown, delete);
        waitFor(() -> client.getDatabase("shop").getCollection("orders").listIndexes().into(new ArrayList<>()).size() == 1);
    }

    @Test
    void duplicateShowsInTheTreeAndItsOperationEndsAtAHundredPercent() {
        DatabaseNode shop = loadedShop();
        tree.select(shop.getCollection("customers"), false);
        pressDefaultButtonOfNextDialog(); // the name dialog offers Copy_of_customers
        window.copySelectedCollection();
        waitFor(() -> shop.getCollection("Copy_of_customers") != null);
        ProgressTask copy = window.getNavigator().getOperationsController().getTasks().stream()
                .filter(t -> t.getTitle().getString().startsWith("Copy Collections")).findFirst().orElseThrow();
        waitFor(copy::isDone);
        assertEquals("1/1 (100%)", copy.getProgressText());
    }

    @Test
    void foldersOfferTheirOwnItems() {
        DatabaseNode shop = loadedShop();
        tree.select(shop.getCollectionsFolder(), false);
        assertNotNull(contextItem("&Add Collection..."));
        tree.select(shop.getCollection("orders").getIndexesNode(), false);
        assertNotNull(contextItem("Add Inde&x..."));
        tree.select(shop.getUsersNode(), false);
        assertNotNull(contextItem("&Add User..."));
        tree.select(shop.getRolesNode(), false);
        assertNotNull(contextItem("&Add Role..."));
        tree.select(shop.getFunctionsNode(), false);
        assertNotNull(contextItem("&Add Stored Function"));
    }

    @Test
    void collectionStatisticsOfTheDatabaseMenuShowTheSelectedCollection() {
        tree.select(loadedShop().getCollection("orders"), false);
        Menu database = Arrays.stream(shell.getMenuBar().getItems())
                .filter(i -> i.getText().equals("&Database")).findFirst().orElseThrow().getMenu();
        database.notifyListeners(SWT.Show, new Event());
        MenuItem stats = Arrays.stream(database.getItems())
                .filter(i -> i.getText().equals("Collection S&tatistics")).findFirst().orElseThrow();
        assertTrue(stats.getEnabled());
        stats.notifyListeners(SWT.Selection, new Event());
        assertNotNull(find(shell, t3.eldanex.gui.stats.BaseStatsTab.class), "a statistics tab opened");
    }

    @Test
    void serverInfoWithACollectionSelectedShowsItsServer() {
        tree.select(loadedShop().getCollection("orders"), false);
        assertNotNull(window.openServerInfo());
        assertFalse(shell.isDisposed());
    }

    @Test
    void theSqlTabForAConnectionAsksForADatabase() {
        tree.select(root, false);
        pressDefaultButtonOfNextDialog();
        tree.openConnectionTab();
        assertFalse(shell.isDisposed());
        tree.select(loadedShop(), false);
        tree.openConnectionTab();
        assertNotNull(find(shell, t3.eldanex.gui.sqltab.SqlTab.class), "an SQL tab opened on the database");
    }

    @Test
    void aSavedTreeReopensItsConnectionAtTheNextStart() {
        Connection3 saved = new Connection3();
        saved.setName("saved");
        saved.setHostAndPort(server.host(), server.port());
        assertTrue(ConnectionManager.getInstance().store(saved));
        List<Object> open = window.getConnectionApp().getConnections();
        open.add(ConnectionNode.create(saved));
        window.setTreeInput(open);
        WindowState state = tree.createState();
        open.clear();
        tree.restoreState(state);
        waitFor(() -> open.size() == 1);
        assertNotNull(((ConnectionNode) open.get(0)).getDatabaseNode("shop"), "the reopened connection lists its databases");
    }

    @Test
    void theDatabaseMenusCopyDatabaseCopiesTheDatabase() {
        tree.select(root.getDatabaseNode("shop"), false);
        pressDefaultButtonOfNextDialog();
        databaseMenuItem("Copy Database").notifyListeners(SWT.Selection, new Event());
        tree.select(root, false);
        assertTrue(tree.buildPasteFlags().pasteDatabases, "Paste Database is offered on the connection");
    }

    @Test
    void theCollectionsFoldersCopyCollectionsCopiesItsCollections() {
        tree.select(loadedShop().getCollectionsFolder(), false);
        pressDefaultButtonOfNextDialog();
        contextItem("&Copy Collections").notifyListeners(SWT.Selection, new Event());
        assertEquals(2, tree.getClipboard().collections.size());
    }

    @Test
    void colouringAConnectionKeepsAnUndockedTabWindowOpen() {
        Shell undocked = new Shell(shell.getDisplay());
        new t3.utils.swt.tabs.ConnectionTab(undocked, SWT.BORDER | SWT.CLOSE);
        undocked.open();
        // A menu of its own: the shared one keeps the window of the test that first built it
        Menu menu = new Menu(shell);
        new ConnectionColorMenu().addColorMenu(menu, java.util.Set.of(root), new Object[]{root});
        MenuItem red = Arrays.stream(menu.getItems()[0].getMenu().getItems())
                .filter(i -> i.getText().equals("Red")).findFirst().orElseThrow();
        red.notifyListeners(SWT.Selection, new Event());
        assertFalse(undocked.isDisposed(), "the other window with its tabs stays open");
        undocked.dispose();
    }

    @Test
    void droppingADatabaseClosesItsAggregationTabsOnly() {
        client.getDatabase("other").getCollection("x").insertOne(new Document());
        window.openCreateView(root.getConnection(), "shop", "orders");
        org.eclipse.swt.widgets.Widget tab = ((t3.eldanex.gui.aggregation.editor.AggregationTab)
                find(shell, t3.eldanex.gui.aggregation.editor.AggregationTab.class)).getTab();
        tree.select(root.getDatabaseNode("other"), false);
        pressDefaultButtonOfNextDialog();
        window.copySelectedDatabases();
        waitFor(() -> root.getDatabaseNode("other") == null); // its node leaves after its views are closed
        assertFalse(tab.isDisposed(), "a tab of another database stays");
        tree.select(root.getDatabaseNode("shop"), false);
        pressDefaultButtonOfNextDialog();
        window.copySelectedDatabases();
        waitFor(tab::isDisposed);
    }

    @Test
    void hidingAnIndexFromTheTreeShowsItHidden() {
        IndexNode index = loadedShop().getCollection("orders").getIndexesNode().getIndexes().stream()
                .filter(i -> i.getIndexName().equals("n_1")).findFirst().orElseThrow();
        tree.select(index, false);
        contextItem("&Hide Index").notifyListeners(SWT.Selection, new Event());
        waitFor(index::isHidden);
        assertNotNull(contextItem("&Unhide Index"));
    }

    @Test
    void aCreatedViewShowsInTheTree() {
        DatabaseNode shop = loadedShop();
        window.openCreateView(root.getConnection(), "shop", "orders");
        Control create = find(shell, c -> c instanceof org.eclipse.swt.widgets.Button b && b.getText().equals("Create View"));
        ((org.eclipse.swt.widgets.Text) find(create.getParent(), org.eclipse.swt.widgets.Text.class)).setText("recent");
        pressDefaultButtonOfNextDialog(); // "View shop.recent created."
        create.notifyListeners(SWT.Selection, new Event());
        waitFor(() -> shop.findView("recent") != null);
    }

    @Test
    void theMenusFollowTheSelectedTabAndActOnIt() {
        DatabaseNode shop = loadedShop();
        tree.select(shop, false);
        tree.openConnectionTab();
        CollectionTab orders = window.openCollectionTab(shop.getConnection(), "shop", "orders", "test");
        MenuItem open = collectionMenuItem("&Open Collection Tab");
        assertTrue(open.getEnabled());

        window.getDocumentTabs().select((t3.eldanex.gui.sqltab.SqlTab) find(shell, t3.eldanex.gui.sqltab.SqlTab.class));
        assertFalse(open.getEnabled(), "the SQL tab's handler leaves only Refresh and Run");
        assertTrue(collectionMenuItem("R&un").getEnabled());

        window.getDocumentTabs().select(orders);
        assertTrue(open.getEnabled());
        tree.select(shop.getCollection("customers"), false);
        open.notifyListeners(SWT.Selection, new Event());
        assertEquals("orders", ((CollectionTab) window.getDocumentTabs().getActiveContent()).getCollectionName(),
                "the menu acts on the selected tab, not on the tree");
    }

    @Test
    void theTreesOpenCollectionTabOpensTheClickedCollectionWhateverTabIsActive() {
        DatabaseNode shop = loadedShop();
        window.openCollectionTab(shop.getConnection(), "shop", "customers", "test");
        tree.select(shop.getCollection("orders"), false);
        contextItem("&Open Collection Tab").notifyListeners(SWT.Selection, new Event());
        assertEquals("orders", ((CollectionTab) window.getDocumentTabs().getActiveContent()).getCollectionName());
    }

    private MenuItem collectionMenuItem(String text) {
        Menu collection = Arrays.stream(shell.getMenuBar().getItems())
                .filter(i -> i.getText().equals("&Collection")).findFirst().orElseThrow().getMenu();
        return Arrays.stream(collection.getItems()).filter(i -> i.getText().split("\t")[0].equals(text)).findFirst()
                .orElseThrow();
    }

    private MenuItem databaseMenuItem(String text) {
        Menu database = Arrays.stream(shell.getMenuBar().getItems())
                .filter(i -> i.getText().equals("&Database")).findFirst().orElseThrow().getMenu();
        database.notifyListeners(SWT.Show, new Event());
        return Arrays.stream(database.getItems()).filter(i -> i.getText().equals(text)).findFirst().orElseThrow();
    }

    private List<String> collectionNames() {
        return client.getDatabase("shop").listCollectionNames().into(new ArrayList<>());
    }

    private MenuItem contextItem(String text) {
        Menu context = tree.getTree().getMenu();
        context.notifyListeners(SWT.Show, new Event());
        return Arrays.stream(context.getItems()).filter(i -> i.getText().split("\t")[0].equals(text)).findFirst()
                .orElseThrow(() -> new AssertionError(text + " not in " + Arrays.toString(context.getItems())));
    }

    /** The next dialog that opens is answered with its default button. */
    private void pressDefaultButtonOfNextDialog() {
        Display display = shell.getDisplay();
        Runnable[] press = new Runnable[1];
        press[0] = () -> {
            Shell dialog = display.getActiveShell();
            if (dialog == null || dialog == shell || dialog.getDefaultButton() == null) {
                display.timerExec(100, press[0]);
                return;
            }
            dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
        };
        display.timerExec(200, press[0]);
    }

    private void waitFor(BooleanSupplier condition) {
        Display display = shell.getDisplay();
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Control find(Composite parent, Class<?> type) {
        return find(parent, type::isInstance);
    }

    private static Control find(Composite parent, java.util.function.Predicate<Control> wanted) {
        for (Control c : parent.getChildren()) {
            if (wanted.test(c)) {
                return c;
            }
            if (c instanceof Composite) {
                Control found = find((Composite) c, wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
