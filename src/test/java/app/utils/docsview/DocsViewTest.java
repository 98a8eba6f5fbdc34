package app.utils.docsview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import app.utils.connman.Connection3;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.ClipboardUtil;
import t3.utils.ad.enums.ViewMode;
import t3.utils.queries.find.FindQuery;
import testsupport.TestMongoServer;

/**
 * The documents view of a collection tab on screen: a query read through the controller shows its
 * documents in the tree, the table and the JSON text; a value edited in the view reaches the
 * server, and under the read-only lock it does not; a pasted document is stored and shown.
 */
class DocsViewTest {

    private TestMongoServer server;
    private MongoClient client;
    private Connection3 connection;
    private MongoCollection<Document> items;
    private Display display;
    private Shell shell;

    @BeforeEach
    void start() {
        server = new TestMongoServer();
        client = MongoClients.create(server.uri());
        connection = new Connection3();
        connection.attachClient(client, null);
        items = client.getDatabase("shop").getCollection("items");
        items.insertMany(List.of(new Document("_id", 1).append("name", "pen"),
                new Document("_id", 2).append("name", "ink")));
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

    private DocsView openView(DocsViewControllerMongo controller) throws Exception {
        DocsView view = new DocsView(shell, null, controller, null);
        shell.layout(true, true);
        view.runQuery(connection, FindQuery.forCollection(connection, "shop", "items").withSort("{_id: 1}"));
        spinUntil(() -> view.getDocuments().size() == 2);
        return view;
    }

    @Test
    void aQueryShowsItsDocumentsInTreeTableAndJson() throws Exception {
        DocsView view = openView(new DocsViewControllerMongo(null));

        assertEquals(2, view.getTreeView().getTree().getTree().getItemCount());
        view.setViewMode(ViewMode.TABLE_VIEW);
        assertEquals(2, view.getTableView().getDataSource().getNodes().size());
        view.setViewMode(ViewMode.JSON_VIEW);
        String json = view.getJsonView().getText();
        assertTrue(json.contains("\"pen\"") && json.contains("\"ink\""), json);
    }

    @Test
    void theTableHasAColumnForEveryFieldEachTime() {
        DocsView view = new DocsView(shell, null, null, null);
        List<Document> documents = new java.util.ArrayList<>();
        for (int i = 0; i < 30; i++) {
            documents.add(new Document("_id", i).append("name", "n" + i).append(i % 2 == 0 ? "city" : "zip", "v" + i)
                    .append(i % 3 == 0 ? "age" : "tag", i).append("address", new Document(i % 2 == 0 ? "street" : "no", i)));
        }
        for (int run = 0; run < 10; run++) {
            view.setDocuments(documents);
            view.setViewMode(ViewMode.TABLE_VIEW);
            java.util.Set<String> names = view.getTableView().getDataSource().getColumns().stream()
                    .map(c -> c.getName()).collect(java.util.stream.Collectors.toSet());
            assertEquals(java.util.Set.of("_id", "name", "city", "zip", "age", "tag", "address"), names);
            view.setViewMode(ViewMode.TREE_VIEW);
        }
    }

    @Test
    void copyingWithoutAControllerTakesOnlyTheSelectedDocuments() {
        DocsView view = new DocsView(shell, null, null, null);
        view.setDocuments(List.of(new Document("ns", "shop.items"), new Document("ns", "shop.orders"),
                new Document("ns", "shop.users")));
        view.getTreeView().getTree().setSelection(new org.eclipse.jface.viewers.StructuredSelection(
                List.of(view.getDocuments().get(0), view.getDocuments().get(1))));
        view.copyDocument();
        String copied = ClipboardUtil.getText();
        assertTrue(copied.contains("shop.items") && copied.contains("shop.orders") && !copied.contains("shop.users"), copied);
    }

    @Test
    void anEditReachesTheServerUnlessTheViewIsLocked() throws Exception {
        DocsView view = openView(new DocsViewControllerMongo(null));
        DocumentField pen = view.getDocuments().get(0);
        view.setValue(pen.getField("name"), FieldType.STRING, "marker", null);
        spinUntil(() -> "marker".equals(items.find(new Document("_id", 1)).first().get("name")));

        DocsView locked = openView(new DocsViewControllerMongo(null).withReadOnlyPolicy(() -> true));
        assertTrue(locked.isReadOnly());
        locked.setValue(locked.getDocuments().get(1).getField("name"), FieldType.STRING, "paint", null);
        assertEquals("ink", items.find(new Document("_id", 2)).first().get("name"));
    }

    @Test
    void aPastedDocumentIsStoredAndShown() throws Exception {
        DocsView view = openView(new DocsViewControllerMongo(null));
        ClipboardUtil.copyText("{ \"_id\": 3, \"name\": \"glue\" }");
        view.pasteDocuments();
        spinUntil(() -> view.getDocuments().size() == 3);
        assertEquals("glue", items.find(new Document("_id", 3)).first().get("name"));
    }
}
