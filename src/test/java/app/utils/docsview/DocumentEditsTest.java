package app.utils.docsview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import app.utils.connman.Connection3;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import t3.utils.CurrentOpsQuery;
import t3.utils.mongo.json.parser.JsonParser2;
import testsupport.TestMongoServer;

/**
 * The collection tab's writes as the documents controller runs them against the replacement
 * server: insert a typed document, change one value in place, delete the document, and the
 * read-only lock stopping a write before it is sent.
 */
class DocumentEditsTest {

    private TestMongoServer server;
    private MongoClient client;
    private Connection3 connection;
    private MongoCollection<Document> items;
    private final DocsViewControllerMongo controller = new DocsViewControllerMongo(null);

    @BeforeEach
    void start() {
        server = new TestMongoServer();
        client = MongoClients.create(server.uri());
        connection = new Connection3();
        connection.attachClient(client, null);
        items = client.getDatabase("shop").getCollection("items");
    }

    @AfterEach
    void stop() {
        client.close();
        server.close();
    }

    @Test
    void insertEditAndDeleteADocument() throws Exception {
        DocumentField document = new JsonParser2().parseFields("{_id: 1, n: NumberInt(1), tags: ['a']}", true);
        controller.insertDocument(connection, "shop", "items", document, (error, doc) -> { });
        waitFor(() -> items.countDocuments() == 1);
        assertEquals(new Document("_id", 1).append("n", 1).append("tags", java.util.List.of("a")),
                items.find().first());

        Callbacks callbacks = new Callbacks();
        DocumentField2 n = document.getField("n");
        assertTrue(controller.updateFieldValue(connection, "shop", "items", callbacks, n, FieldType.NUMBER_INT, 7));
        assertTrue(callbacks.ended.await(5, TimeUnit.SECONDS));
        assertNull(callbacks.error.get());
        assertEquals(7, items.find().first().get("n"));
        // The field shows the value that was written.
        assertEquals(7, n.getValue());

        LinkedHashSet<DocumentField> selected = new LinkedHashSet<>();
        selected.add(document);
        controller.deleteDocumentsByIds(connection, "shop", "items", selected, new LinkedHashMap<>())
                .get(5, TimeUnit.SECONDS);
        assertEquals(0, items.countDocuments());
    }

    @Test
    void anEqualValueSendsNoWrite() throws Exception {
        items.insertOne(new Document("_id", 2).append("n", 3));
        DocumentField document = new JsonParser2().parseFields("{_id: 2, n: NumberInt(3)}", true);

        // 3.0 equals 3 as a number, so nothing changes on the server.
        assertFalse(controller.updateFieldValue(connection, "shop", "items", new Callbacks(),
                document.getField("n"), FieldType.NUMBER, 3.0));
        assertEquals(3, items.find().first().get("n"));
    }

    @Test
    void theReadOnlyLockRefusesAnInsert() throws Exception {
        DocsViewControllerMongo locked = controller.withReadOnlyPolicy(() -> true);
        AtomicReference<Object> failure = new AtomicReference<>();
        CountDownLatch failed = new CountDownLatch(1);
        DocumentField document = new JsonParser2().parseFields("{_id: 3}", true);

        locked.insertDocument(connection, "shop", "items", document, (error, doc) -> {
            failure.set(error);
            failed.countDown();
        });

        assertTrue(failed.await(5, TimeUnit.SECONDS));
        assertTrue(String.valueOf(((Throwable) failure.get()).getMessage()).contains("read-only"));
        assertEquals(0, items.countDocuments());
    }

    @Test
    void aBulkWriteOverwritesOrInsertsAsNewAsTheModeSays() {
        items.insertOne(new Document("_id", 4).append("n", 1));

        controller.bulkWrite2(connection, "shop", "items", java.util.List.of(new Document("_id", 4).append("n", 2),
                new Document("_id", 5).append("n", 3)), app.galtator.ui.WriteMode.OVERWRITE_EXISTING_DOCUMENTS);
        assertEquals(2, items.find(new Document("_id", 4)).first().get("n"));
        assertEquals(3, items.find(new Document("_id", 5)).first().get("n"));

        // The same _id again, inserted as new documents: each gets an _id of its own.
        controller.bulkWrite2(connection, "shop", "items", java.util.List.of(new Document("_id", 4).append("n", 9)),
                app.galtator.ui.WriteMode.ALWAYS_INSERT_AS_NEW_DOCUMENTS);
        assertEquals(3, items.countDocuments());
        assertEquals(2, items.find(new Document("_id", 4)).first().get("n"));
    }

    @Test
    void aDocumentEditedToANewIdIsStoredUnderThatId() throws Exception {
        items.insertOne(new Document("_id", 6).append("n", 1));
        DocumentField before = new JsonParser2().parseFields("{_id: 6, n: NumberInt(1)}", true);
        DocumentField after = new JsonParser2().parseFields("{_id: 7, n: NumberInt(1)}", true);

        assertEquals(1, controller.updateFromJson(connection, "shop", "items", before, after, (title, message) -> { }, null));
        assertEquals(java.util.List.of(new Document("_id", 7).append("n", 1)), items.find().into(new java.util.ArrayList<>()));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean(), "condition not met in time");
    }

    /** Runs the controller's UI callbacks at once and records how an edit ended. */
    private static final class Callbacks implements UiCallbacks {
        final CountDownLatch ended = new CountDownLatch(1);
        final AtomicReference<Throwable> error = new AtomicReference<>();

        @Override
        public void asyncExecOnUiThread(Runnable operation) {
            operation.run();
        }

        @Override
        public void endEdit(DocumentField2 field, Throwable failure) {
            error.set(failure);
            ended.countDown();
        }

        @Override
        public void reportValueError(DocumentField2 field, Object oldValue, Exception failure) {
            error.set(failure);
        }

        @Override
        public void showError(String title, Throwable failure) {
            error.set(failure);
        }

        @Override
        public boolean isCurrentRequest(TaskHandle request) {
            return true;
        }

        @Override
        public boolean isDisposed() {
            return false;
        }

        @Override
        public void showResult(CurrentOpsQuery result, boolean clearErrors) {
        }

        @Override
        public void onQueryAborted(CurrentOpsQuery result) {
        }

        @Override
        public void onQueryFailed(CurrentOpsQuery result, Throwable failure) {
        }

        @Override
        public void refreshView() {
        }

        @Override
        public void notifyChange(ArrayField element, ChangeKind kind) {
        }

        @Override
        public void onStarted(TaskHandle handle) {
        }

        @Override
        public void beginEdit(DocumentField2 field) {
        }

        @Override
        public void replaceDocument(DocumentField oldDocument, DocumentField newDocument) {
        }

        @Override
        public void reloadDocuments() {
        }

        @Override
        public void showDocument(String title, DocumentField document) {
        }

        @Override
        public void showMessage(String title, String message) {
        }

        @Override
        public void reportError(String title, String message, Exception failure) {
            error.set(failure);
        }
    }
}
