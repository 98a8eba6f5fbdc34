package t3.eldanex.gui.reschema;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection3;
import eldanex.mongodb.app.ConnectionController;
import stubs.license.LicenseServer;
import t3.transfer.types.TransferType;
import t3.utils.AppPaths;
import t3.utils.LicenseChecker;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.DatabaseNode;
import testsupport.TestMongoServer;

/**
 * Reschema on a collection of the tree, as the toolbar opens it: a query in the unit dialog that
 * is not JSON, or that the server refuses, is reported, as the collection tab reports its own, and
 * the program goes on.
 */
class ReschemaPanelTest {

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = { "{x: | Invalid query", "{_id: ObjectId(\"zz\")} | Invalid query",
            "{qty: {$foo: 1}} | Query failed" })
    void aBadQueryInTheUnitDialogIsReported(String query, String title) throws Exception {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("reschema").toString());
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try (LicenseServer licenses = new LicenseServer(0); TestMongoServer s = new TestMongoServer();
                MongoClient client = MongoClients.create(s.uri())) {
            System.setProperty("licensePortalApiUrl", licenses.url());
            LicenseChecker.installInitialTrial();
            LicenseChecker.refreshLicenseState();
            client.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 1));
            Connection3 connection = new Connection3();
            connection.attachClient(client, null);
            ConnectionNode root = ConnectionNode.create(connection);
            DatabaseNode shop = root.getDatabaseNode("shop");
            shop.loadChildren(f -> { });
            AppWindow window = AppWindow.create(shell);
            new ConnectionController(window);
            window.setTreeInput(new ArrayList<>(List.of(root)));
            window.getTreeWrapper().select(shop.getCollection("orders"), false);

            // the unit dialog gets the query and a target, then OK; the error it leads to is read
            List<String> shown = new ArrayList<>();
            long end = System.currentTimeMillis() + 10000;
            display.timerExec(100, new Runnable() {
                @Override
                public void run() {
                    Shell dialog = display.getActiveShell();
                    if (dialog != null && "Add new reschema unit".equals(dialog.getText())) {
                        List<Text> texts = new ArrayList<>();
                        collectTexts(dialog, texts);
                        texts.get(0).setText(query);
                        texts.get(1).setText("orders_flat");
                        dialog.getDefaultButton().notifyListeners(SWT.Selection, null);
                    } else if (dialog != null && dialog.getText().equals(title)) {
                        shown.add(dialog.getText());
                        dialog.close();
                        return;
                    }
                    if (System.currentTimeMillis() < end) {
                        display.timerExec(100, this);
                    }
                }
            });
            window.runImport(TransferType.RESCHEMA);

            assertEquals(List.of(title), shown);
            while (display.readAndDispatch()) {
            }
        } finally {
            shell.dispose();
            System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("reschema-after").toString());
            LicenseChecker.refreshLicenseState();
        }
    }

    private static void collectTexts(Composite parent, List<Text> texts) {
        for (Control c : parent.getChildren()) {
            if (c instanceof Text) {
                texts.add((Text) c);
            } else if (c instanceof Composite) {
                collectTexts((Composite) c, texts);
            }
        }
    }
}
