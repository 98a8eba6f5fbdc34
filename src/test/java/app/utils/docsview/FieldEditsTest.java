package app.utils.docsview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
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
import app.utils.document.FieldType;
import t3.utils.mongo.json.parser.JsonParser2;
import testsupport.TestMongoServer;

/**
 * The field edits of the documents view's context menu against the replacement server: rename a
 * field, add one to this document or to every document of the result, remove one, push and pop
 * array elements, and save a document edited as JSON.
 */
class FieldEditsTest {

    private TestMongoServer server;
    private MongoClient client;
    private Connection3 connection;
    private MongoCollection<Document> items;
    private final DocsViewControllerMongo controller = new DocsViewControllerMongo(null);
    private final RecordingCallbacks view = new RecordingCallbacks();

    @BeforeEach
    void start() {
        server = new TestMongoServer();
        client = MongoClients.create(server.uri());
        connection = new Connection3();
        connection.attachClient(client, null);
        items = client.getDatabase("shop").getCollection("items");
        items.insertMany(List.of(
                new Document("_id", 1).append("name", "pen").append("tags", List.of("a", "b")),
                new Document("_id", 2).append("name", "ink").append("tags", List.of("c"))));
    }

    @AfterEach
    void stop() {
        client.close();
        server.close();
    }

    private DocumentField read(int id) throws Exception {
        return new JsonParser2().parseFields(items.find(new Document("_id", id)).first().toJson(), true);
    }

    private Document stored(int id) {
        return items.find(new Document("_id", id)).first();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean(), "condition not met in time");
    }

    @Test
    void renameAddAndRemoveAField() throws Exception {
        DocumentField pen = read(1);
        assertTrue(controller.renameField(connection, "shop", "items", view, pen.getField("name"), "title"));
        waitFor(() -> "pen".equals(stored(1).get("title")) && !stored(1).containsKey("name"));

        controller.addField(connection, "shop", "items", view, read(1), "", FieldType.NUMBER_INT, "n", 5,
                DocumentScope.CURRENT_DOCUMENT);
        waitFor(() -> Integer.valueOf(5).equals(stored(1).get("n")));
        assertEquals(null, stored(2).get("n"));

        controller.addField(connection, "shop", "items", view, read(2), "{}", FieldType.BOOLEAN, "sold", false,
                DocumentScope.RESULT_SET);
        waitFor(() -> Boolean.FALSE.equals(stored(1).get("sold")) && Boolean.FALSE.equals(stored(2).get("sold")));

        assertTrue(controller.removeField(connection, "shop", "items", view, read(1).getField("n"), null, 0, 0, null));
        waitFor(() -> !stored(1).containsKey("n"));
    }

    @Test
    void pushAndPopArrayElements() throws Exception {
        ArrayField tags = (ArrayField) read(1).getField("tags");
        assertTrue(controller.addArrayElement(connection, "shop", "items", view, tags, FieldType.STRING, "z", null));
        waitFor(() -> List.of("a", "b", "z").equals(stored(1).get("tags")));

        ArrayField again = (ArrayField) read(1).getField("tags");
        assertTrue(controller.removeArrayElement(connection, "shop", "items", view, again, true, "2", null));
        waitFor(() -> List.of("a", "b").equals(stored(1).get("tags")));
    }

    @Test
    void aDocumentEditedAsJsonIsSaved() throws Exception {
        DocumentField ink = read(2);
        DocumentField edited = new JsonParser2().parseFields("{_id: 2, name: 'black ink', size: 3}", true);

        controller.updateFromJson(connection, "shop", "items", ink, edited, (title, message) -> { }, null);

        assertEquals(new Document("_id", 2).append("name", "black ink").append("size", 3), stored(2));
    }
}
