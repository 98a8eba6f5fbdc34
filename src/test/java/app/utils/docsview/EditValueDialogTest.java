package app.utils.docsview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import app.utils.connman.Connection3;
import testsupport.TestMongoServer;

/**
 * "Edit Value..." in the documents of a collection: the Edit Value dialog shows the selected value
 * in its type's editor under the type's name, opens with its buttons in view, and the value typed
 * there reaches the server as a value of that type.
 */
class EditValueDialogTest {

    private TestMongoServer server;
    private MongoClient client;
    private MongoCollection<Document> items;
    private Display display;
    private Shell shell;

    @BeforeEach
    void start() {
        server = new TestMongoServer();
        client = MongoClients.create(server.uri());
        items = client.getDatabase("shop").getCollection("items");
        items.insertOne(new Document("_id", 1).append("n", 3));
        display = Display.getDefault();
        shell = new Shell(display);
        shell.setSize(800, 500);
    }

    @AfterEach
    void stop() {
        shell.dispose();
        client.close();
        server.close();
    }

    private void spinUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        assertTrue(condition.getAsBoolean(), "condition not met in time");
    }

    private static void collect(Control control, List<Control> into) {
        into.add(control);
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                collect(child, into);
            }
        }
    }

    @Test
    void theValueTypedInTheDialogIsWrittenWithTheFieldsType() {
        Connection3 connection = new Connection3();
        connection.attachClient(client, null);
        DocumentsEditor editor = new DocumentsEditor(shell, new DocsViewControllerMongo(null), connection, "shop", "items");
        shell.layout(true, true);
        editor.performAction();
        DocsView view = editor.getDocsView();
        spinUntil(() -> view.getDocuments().size() == 1);
        view.getTreeView().getTree().setSelection(new StructuredSelection(view.getDocuments().get(0).getField("n")), true);

        // Types 9 into the value editor (the first input showing the value) and sets it.
        List<String> shown = new ArrayList<>();
        display.asyncExec(() -> {
            for (Shell dialog : display.getShells()) {
                if (!"Edit Value".equals(dialog.getText())) {
                    continue;
                }
                List<Control> controls = new ArrayList<>();
                collect(dialog, controls);
                Text value = (Text) controls.stream().filter(c -> c instanceof Text && "3".equals(((Text) c).getText()))
                        .findFirst().get();
                shown.add(value.getText());
                shown.add(controls.stream().filter(c -> c instanceof Combo).map(c -> ((Combo) c).getText()).findFirst().get());
                value.setText("9");
                Button set = (Button) controls.stream().filter(c -> c instanceof Button && "Set Value".equals(((Button) c).getText()))
                        .findFirst().get();
                // the window opens at its full size, its buttons in view
                shown.add(String.valueOf(dialog.getSize().y >= dialog.computeSize(SWT.DEFAULT, SWT.DEFAULT).y));
                set.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
            }
        });
        editor.editValue();

        assertEquals(List.of("3", "Int32", "true"), shown);
        spinUntil(() -> Integer.valueOf(9).equals(items.find().first().get("n")));
    }
}
