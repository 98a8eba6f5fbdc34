package t3.utils.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.utils.connman.Connection3;
import t3.utils.export.tree.CollectionTreeComposite;
import t3.utils.tree.CollectionInfo;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.DatabaseNode;
import testsupport.TestMongoServer;

/**
 * The target collection picker of extract field: besides the collections that exist, a collection
 * named in its toolbar is added to the tree and chosen, and is not counted as an existing one.
 */
class TargetCollectionPickerTest {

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

    private static Text firstText(Composite parent) {
        for (Control c : parent.getChildren()) {
            Text found = c instanceof Text ? (Text) c : c instanceof Composite ? firstText((Composite) c) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    void aNewCollectionIsNamedAndChosen() {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        shell.setLayout(new FillLayout());
        try (TestMongoServer server = new TestMongoServer(); MongoClient client = MongoClients.create(server.uri())) {
            client.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 1));
            Connection3 connection = new Connection3();
            connection.attachClient(client, null);
            List<Object> chosen = new ArrayList<>();
            RenameResultCallback picker = new RenameResultCallback(shell, false, selection -> chosen.addAll(selection.toList()), connection);
            shell.open();

            DatabaseNode shop = ((ConnectionNode) ((List<?>) picker.getViewer().getInput()).get(0)).getDatabaseNode("shop");
            picker.getViewer().setSelection(new StructuredSelection(shop), true);
            spinUntil(shop::isChildrenLoaded);
            display.timerExec(100, new Runnable() {
                @Override
                public void run() {
                    Shell dialog = display.getActiveShell();
                    if (dialog == null || !"Add New Collection".equals(dialog.getText())) {
                        display.timerExec(100, this);
                        return;
                    }
                    firstText(dialog).setText("addresses");
                    dialog.getDefaultButton().notifyListeners(SWT.Selection, null);
                }
            });
            ((CollectionTreeComposite) picker.getChildren()[0]).addCollection();

            CollectionInfo added = (CollectionInfo) chosen.get(chosen.size() - 1);
            assertEquals("shop.addresses", added.getDatabaseName() + "." + added.getName());
            assertEquals(List.of("shop.orders"), new ArrayList<>(picker.getViewer().getCollectionNames()));
        } finally {
            shell.dispose();
        }
    }
}
