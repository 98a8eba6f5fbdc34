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
 * Edits that reach more than the document shown: a value set in every document of the result
 * that has the field, a field renamed in the whole collection, a value taken out of an array.
 */
class ScopedEditsTest {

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
                new Document("_id", 1).append("kind", "pen").append("price", 2).append("tags", List.of("a", "b", "a")),
                new Document("_id", 2).append("kind", "pen").append("price", 3),
                new Document("_id", 3).append("kind", "ink")));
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
    void aValueIsSetInEveryDocumentOfTheResultThatHasTheField() throws Exception {
        // A bulk edit is reported to the quick-start progress, which listens from the start.
        t3.utils.progress.ProgressNotifier.INSTANCE.setListener(event -> { });
        assertTrue(controller.editValue(connection, "shop", "items", view, read(1).getField("price"), "{kind: 'pen'}",
                9, DocumentScope.RESULT_SET_WITH_FIELD_PRESENT, false, FieldType.NUMBER_INT, null));
        waitFor(() -> Integer.valueOf(9).equals(stored(1).get("price")) && Integer.valueOf(9).equals(stored(2).get("price")));
        assertEquals(null, stored(3).get("price"));
    }

    @Test
    void aFieldIsRenamedInTheWholeCollection() throws Exception {
        assertTrue(controller.renameFieldInScope(connection, "shop", "items", view, read(1).getField("kind"), "{}",
                "type", DocumentScope.ALL_DOCUMENTS, null));
        waitFor(() -> "ink".equals(stored(3).get("type")) && "pen".equals(stored(1).get("type")));
        assertEquals(0, items.countDocuments(new Document("kind", new Document("$exists", true))));
    }

    @Test
    void aValueIsTakenOutOfAnArray() throws Exception {
        assertTrue(controller.removeArrayValue(connection, "shop", "items", view, (ArrayField) read(1).getField("tags"),
                "\"a\"", null));
        waitFor(() -> List.of("b").equals(stored(1).get("tags")));
    }
}
