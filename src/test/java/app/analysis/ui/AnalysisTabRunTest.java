package app.analysis.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import analysis.AnalysisManager;
import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection3;
import eldanex.mongodb.app.ConnectionController;
import stubs.license.LicenseServer;
import t3.analysis.AnalysisSource;
import t3.analysis.model.FieldNode;
import t3.utils.AppPaths;
import t3.utils.LicenseChecker;
import testsupport.TestMongoServer;

/** A schema analysis whose query is not JSON fails, and the corrected query runs in the same tab. */
class AnalysisTabRunTest {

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

    private static void run(AnalysisTab tab, String query) {
        for (Control c : tab.mainPanel.getChildren()) {
            if (c instanceof Text) {
                ((Text) c).setText(query);
                break;
            }
        }
        new ComparisonSorter(tab).widgetSelected(null);
    }

    @Test
    void aCorrectedQueryRunsAfterAnInvalidOne() throws Exception {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("schema-run").toString());
        Shell shell = new Shell(Display.getDefault());
        try (LicenseServer licenseServer = new LicenseServer(0); TestMongoServer s = new TestMongoServer();
                MongoClient client = MongoClients.create(s.uri())) {
            System.setProperty("licensePortalApiUrl", licenseServer.url());
            LicenseChecker.installInitialTrial();
            LicenseChecker.refreshLicenseState();
            client.getDatabase("shop").getCollection("items").insertMany(List.of(new Document("_id", 1).append("a", 1),
                    new Document("_id", 2).append("b", "x")));
            Connection3 connection = new Connection3();
            connection.setName("local");
            connection.attachClient(client, null);
            AppWindow window = AppWindow.create(shell);
            ConnectionController session = new ConnectionController(window);
            window.setAnalysisController(new AnalysisManager(session.getConnectionManager()));
            AnalysisTab tab = window.openSchemaExplorer(new StyledString("Schema"),
                    AnalysisSource.forCollection(connection, true, "shop", "items"));

            boolean[] failed = { false };
            Display display = Display.getDefault();
            display.timerExec(50, new Runnable() {
                @Override
                public void run() {
                    Shell dialog = display.getActiveShell();
                    if (dialog != null && "Analysis failed".equals(dialog.getText())) {
                        failed[0] = true;
                        dialog.close();
                    } else {
                        display.timerExec(50, this);
                    }
                }
            });
            run(tab, "{a:");
            spinUntil(() -> failed[0] && tab.pageLayout.topControl == tab.mainPanel);

            run(tab, "{}");
            spinUntil(() -> !tab.isResultHidden());
            assertEquals(List.of("_id", "a", "b"), tab.schemaPanel.result.schema.getRoot().getFields().stream()
                    .map(FieldNode::getName).sorted().collect(Collectors.toList()));
            // the result page's queued layout runs before the tab goes
            while (display.readAndDispatch()) {
            }
        } finally {
            shell.dispose();
            System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("schema-run-after").toString());
            LicenseChecker.refreshLicenseState();
        }
    }
}
