package t3.eldanex.gui.queries;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection3;
import eldanex.mongodb.app.ConnectionController;
import stubs.license.LicenseServer;
import t3.eldanex.gui.recent.Bookmark;
import t3.eldanex.gui.recent.ProjectStore;
import t3.eldanex.gui.recent.RecentFolder;
import t3.eldanex.gui.recent.ResourceRegistry;
import t3.eldanex.gui.sqltab.SqlItem;
import t3.eldanex.gui.sqltab.SqlTab;
import t3.utils.AppPaths;
import t3.utils.LicenseChecker;
import t3.utils.sql.SqlStore;
import testsupport.TestMongoServer;

/**
 * A statement run in the SQL tab shows once in the Query Manager opened from the main window; a
 * saved query is listed with its folder and put into another one from there.
 */
class QueryManagerTabTest {

    private LicenseServer licenseServer;
    private Shell shell;

    @BeforeEach
    void trialAndWindow() throws Exception {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("query-manager").toString());
        licenseServer = new LicenseServer(0);
        System.setProperty("licensePortalApiUrl", licenseServer.url());
        LicenseChecker.installInitialTrial();
        LicenseChecker.refreshLicenseState();
        shell = new Shell(Display.getDefault());
    }

    @AfterEach
    void close() throws Exception {
        shell.dispose();
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("query-manager-after").toString());
        LicenseChecker.refreshLicenseState();
        licenseServer.close();
    }

    private static Table findTable(Control control) {
        if (control instanceof Table) {
            return (Table) control;
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                Table found = findTable(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void aStatementRunInTheSqlTabIsListedInTheQueryManager() {
        try (TestMongoServer s = new TestMongoServer(); MongoClient client = MongoClients.create(s.uri())) {
            client.getDatabase("shop").getCollection("items").insertOne(new Document("_id", 1).append("n", 1));
            Connection3 connection = new Connection3();
            connection.setName("local");
            connection.attachClient(client, null);
            AppWindow window = AppWindow.create(shell);
            new ConnectionController(window);
            while (Display.getDefault().readAndDispatch()) {
            }
            String statement = "select n from items where n > " + System.nanoTime();
            SqlTab tab = window.openSqlView(window.getDocumentTabs().getActiveHandle(), connection, "shop", "items", "test");
            tab.applyQuery(new SqlItem(statement, Instant.now()), false);
            // The tab's refresh is its Run: it runs the statement at the caret; run twice, it is listed once.
            tab.refresh();
            tab.refresh();

            window.openQueryManager();
            QueryManagerTab manager = (QueryManagerTab) window.findFirstContent(QueryManagerTab.class).getSecond();
            Table table = findTable(manager);
            assertNotNull(table);
            List<String> shown = new ArrayList<>();
            for (TableItem item : table.getItems()) {
                shown.add(item.getText(0));
            }
            assertEquals(1, shown.stream().filter(statement::equals).count(), "the run statement is not listed once: " + shown);
        }
    }

    private static TableItem row(Table table, String name) {
        for (TableItem item : table.getItems()) {
            if (name.equals(item.getText(0))) {
                return item;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    @Test
    void aSavedQueryIsListedWithItsFolderAndMovedIntoAnother() {
        SqlItem saved = new SqlItem("select name from items", Instant.now());
        saved.setName("Names " + System.nanoTime());
        ResourceRegistry.placeOnTree(saved, false);
        RecentFolder folder = new RecentFolder("Reports " + System.nanoTime(), Instant.now());
        folder.setParentUuid(ResourceRegistry.getRootId());
        ResourceRegistry.placeOnTree(folder, false);
        try {
            AppWindow window = AppWindow.create(shell);
            new ConnectionController(window);
            window.openQueryManager();
            QueryManagerTab manager = (QueryManagerTab) window.findFirstContent(QueryManagerTab.class).getSecond();
            Table table = findTable(manager);
            assertEquals("My Queries", row(table, saved.getName()).getText(1));

            table.setSelection(row(table, saved.getName()));
            manager.onStateChanged(folder, true);

            assertEquals("My Queries/" + folder.getName(), row(table, saved.getName()).getText(1));
            assertEquals(folder.getUuid(), ((Bookmark) ResourceRegistry.sqlStore.getById(saved.getUuid())).getParentUuid());
        } finally {
            // The stores are kept for the whole run; other tests count what they hold.
            SqlStore.current().persistAll(List.of(saved));
            ProjectStore.current().persistAll(List.of(folder));
        }
    }
}
