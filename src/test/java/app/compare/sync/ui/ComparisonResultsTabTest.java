package app.compare.sync.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import app.evnorio.CollectionConfig;
import app.evnorio.ComparisonConfig;
import app.evnorio.FieldFilterMode;
import app.evnorio.MatchRuleList;
import app.utils.connman.Connection3;
import app.utils.metadata.CompareOptions;
import stubs.license.LicenseServer;
import t3.utils.AppPaths;
import t3.utils.LicenseChecker;
import t3.utils.swt.tabs.ConnectionTab;
import testsupport.TestMongoServer;

/** A comparison's results tab: Sync all after the collections changed, and runs again in the same tab. */
class ComparisonResultsTabTest {

    private LicenseServer licenseServer;
    private Shell shell;
    private TestMongoServer server;
    private MongoClient client;
    private ComparisonResultsTab tab;

    @BeforeEach
    void open() throws Exception {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("compare-tab").toString());
        licenseServer = new LicenseServer(0);
        System.setProperty("licensePortalApiUrl", licenseServer.url());
        LicenseChecker.installInitialTrial();
        LicenseChecker.refreshLicenseState();
        server = new TestMongoServer();
        client = MongoClients.create(server.uri());
        client.getDatabase("shop").getCollection("a").insertMany(List.of(new Document("_id", 1).append("n", "same"),
                new Document("_id", 2).append("n", "x"), new Document("_id", 3).append("n", "left")));
        client.getDatabase("shop").getCollection("b").insertMany(List.of(new Document("_id", 1).append("n", "same"),
                new Document("_id", 2).append("n", "y"), new Document("_id", 7).append("n", "right")));
        Connection3 connection = new Connection3();
        connection.setName("local");
        connection.attachClient(client, null);
        shell = new Shell(Display.getDefault());
        shell.setLayout(new FillLayout());
        ComparisonConfig config = new ComparisonConfig(new CollectionConfig(null, "shop", "a", "{}", "{}"),
                new CollectionConfig(null, "shop", "b", "{}", "{}"), true, null, FieldFilterMode.ALL_FIELDS,
                new MatchRuleList(), new MatchRuleList());
        tab = ComparisonResultsTab.create(shell, config, "a / b", connection, connection, new ComparisonJob() {
            @Override
            public void startCompare(List s, List t, ComparisonSet set, ConnectionTab tab) {
            }

            @Override
            public void startCompareAt(List s, List t, ComparisonSet set, ConnectionTab tab, boolean full, String type, Instant now) {
            }

            @Override
            public void stop() {
            }
        });
        shell.setSize(900, 600);
        shell.open();
        spinUntil(() -> tab.differencesView.getProfile() != null);
    }

    @AfterEach
    void close() throws Exception {
        while (Display.getDefault().readAndDispatch()) {
            // the results' last layout is queued
        }
        shell.dispose();
        client.close();
        server.close();
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("compare-tab-after").toString());
        LicenseChecker.refreshLicenseState();
        licenseServer.close();
    }

    private static void spinUntil(BooleanSupplier condition) {
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        assertTrue(condition.getAsBoolean(), "condition not met in time");
    }

    /** Presses OK on the confirmation that opens next. */
    private static void confirm() {
        Display display = Display.getDefault();
        display.timerExec(100, new Runnable() {
            @Override
            public void run() {
                for (Shell dialog : display.getShells()) {
                    if ("Sync all".equals(dialog.getText())) {
                        press(dialog, "OK");
                        return;
                    }
                }
                display.timerExec(100, this);
            }
        });
    }

    private static boolean press(Composite parent, String label) {
        for (Control c : parent.getChildren()) {
            if (c instanceof Button && label.equals(((Button) c).getText())) {
                c.notifyListeners(SWT.Selection, null);
                return true;
            } else if (c instanceof Composite && press((Composite) c, label)) {
                return true;
            }
        }
        return false;
    }

    @Test
    void syncAllKeepsADocumentTheSourceGainedAfterTheComparison() {
        MongoCollection<Document> target = client.getDatabase("shop").getCollection("b");
        // what "Sync selected" to the source does with the target-only document
        client.getDatabase("shop").getCollection("a").insertOne(new Document("_id", 7).append("n", "right"));
        Object shown = tab.differencesView;
        confirm();
        tab.syncAll(CompareOptions.TARGET);
        spinUntil(() -> tab.differencesView != shown && tab.differencesView.getProfile() != null);

        Document byId = new Document("_id", 1);
        assertEquals(client.getDatabase("shop").getCollection("a").find().sort(byId).into(new ArrayList<>()),
                target.find().sort(byId).into(new ArrayList<>()));
    }

    @Test
    void everyRunAgainShowsItsResults() {
        for (int run = 0; run < 3; run++) {
            Object shown = tab.differencesView;
            tab.rerunComparison();
            spinUntil(() -> tab.differencesView != shown && tab.differencesView.getProfile() != null);
            assertTrue(tab.differencesView.getParent().getParent().isVisible(), "run " + (run + 2) + " is shown");
        }
    }
}
