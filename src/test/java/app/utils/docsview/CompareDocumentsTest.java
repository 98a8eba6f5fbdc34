package app.utils.docsview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.utils.connman.Connection3;
import app.utils.document.DiffKind;
import app.utils.document.DocumentField2;
import testsupport.TestMongoServer;

/**
 * "Compare Documents" in the documents' context menu: two selected documents are shown side by
 * side, each field marked by whether it differs from its counterpart, and a selected field is
 * applied from either one to the other.
 */
class CompareDocumentsTest {

    private TestMongoServer server;
    private MongoClient client;
    private Display display;
    private Shell shell;

    @BeforeEach
    void start() {
        server = new TestMongoServer();
        client = MongoClients.create(server.uri());
        client.getDatabase("shop").getCollection("items").insertMany(List.of(
                new Document("_id", 1).append("name", "pen").append("n", 3),
                new Document("_id", 2).append("name", "pen").append("n", 4).append("note", "new")));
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

    private static void collectTrees(Control control, List<Tree> into) {
        if (control instanceof Tree) {
            into.add((Tree) control);
        } else if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                collectTrees(child, into);
            }
        }
    }

    /** The match kind of each field shown under the tree's first document. */
    private static Map<String, DiffKind> kinds(Tree tree) {
        Map<String, DiffKind> kinds = new HashMap<>();
        for (TreeItem item : tree.getItem(0).getItems()) {
            if (item.getData() instanceof DocumentField2) {
                DocumentField2 field = (DocumentField2) item.getData();
                kinds.put(field.getName(), field.getMatchMode());
            }
        }
        return kinds;
    }

    @Test
    void twoSelectedDocumentsAreShownWithTheirDifferences() {
        Connection3 connection = new Connection3();
        connection.attachClient(client, null);
        DocumentsEditor editor = new DocumentsEditor(shell, new DocsViewControllerMongo(null), connection, "shop", "items");
        shell.layout(true, true);
        editor.performAction();
        DocsView view = editor.getDocsView();
        spinUntil(() -> view.getDocuments().size() == 2);
        view.getTreeView().getTree().setSelection(new StructuredSelection(List.copyOf(view.getDocuments())), true);

        editor.prepareMenu();
        MenuItem compare = null;
        for (MenuItem item : view.getTreeView().getControl().getMenu().getItems()) {
            if ("Compare Documents".equals(item.getText())) {
                compare = item;
            }
        }
        assertTrue(compare.isEnabled());
        compare.notifyListeners(SWT.Selection, new Event());

        List<Tree> trees = new ArrayList<>();
        for (Shell window : display.getShells()) {
            if ("Compare Documents".equals(window.getText())) {
                collectTrees(window, trees);
            }
        }
        assertEquals(2, trees.size());
        spinUntil(() -> trees.get(0).getItemCount() > 0 && trees.get(0).getItem(0).getItemCount() > 0
                && trees.get(1).getItemCount() > 0);
        Map<String, DiffKind> source = kinds(trees.get(0));
        assertEquals(DiffKind.IDENTICAL, source.get("name"));
        assertTrue(source.get("n").name().startsWith("DIFFERING"), "n marked " + source.get("n"));

        // A field applied each way goes to the other document, through the documents view's apply.
        press(trees.get(0), "n", "Sync Selected \u27F6");
        spinUntil(() -> client.getDatabase("shop").getCollection("items").find(new Document("_id", 2)).first().getInteger("n") == 3);
        spinUntil(() -> kinds(trees.get(0)).get("n") == DiffKind.IDENTICAL);
        press(trees.get(1), "note", "\u27F5 Sync selected");
        spinUntil(() -> "new".equals(client.getDatabase("shop").getCollection("items").find(new Document("_id", 1)).first().get("note")));
    }

    /** Selects the field of the tree's first document and presses the button with the text. */
    private static void press(Tree tree, String field, String button) {
        for (TreeItem item : tree.getItem(0).getItems()) {
            if (item.getData() instanceof DocumentField2 && field.equals(((DocumentField2) item.getData()).getName())) {
                tree.setSelection(item);
            }
        }
        List<Control> controls = new ArrayList<>(List.of(tree.getShell().getChildren()));
        for (int i = 0; i < controls.size(); i++) {
            if (controls.get(i) instanceof Button && button.equals(((Button) controls.get(i)).getText())) {
                controls.get(i).notifyListeners(SWT.Selection, new Event());
                return;
            } else if (controls.get(i) instanceof Composite) {
                controls.addAll(List.of(((Composite) controls.get(i)).getChildren()));
            }
        }
        throw new AssertionError("no button " + button);
    }
}
