package t3.utils.mongo.compare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.utils.connman.Connection3;
import app.utils.document.DiffKind;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.uuid.DocumentConverter;
import testsupport.TestMongoServer;

/**
 * Comparing selected documents with their counterparts (same _id) in another collection, as the
 * documents view starts it: both sides are read again from the server, every field is marked
 * with how it matched, and a document missing on one side counts as differing.
 */
class CompareSessionTest {

    private TestMongoServer server;
    private MongoClient client;
    private Connection3 connection;

    @BeforeEach
    void start() {
        server = new TestMongoServer();
        client = MongoClients.create(server.uri());
        connection = new Connection3();
        connection.attachClient(client, null);
        client.getDatabase("shop").getCollection("items").insertMany(List.of(
                new Document("_id", 1).append("name", "pen").append("n", 1),
                new Document("_id", 2).append("name", "ink")));
        client.getDatabase("shop").getCollection("backup").insertOne(
                new Document("_id", 1).append("name", "pen").append("n", 2).append("extra", true));
    }

    @AfterEach
    void stop() {
        client.close();
        server.close();
    }

    private static DocumentField2 selected(int id) {
        return DocumentConverter.toRootField(new Document("_id", id));
    }

    @Test
    void comparesEachSelectedDocumentWithItsCounterpart() {
        CompareSession session = new CompareSession(List.of(selected(1), selected(2)), List.of(), null, true,
                connection, "shop", "items", connection, "shop", "backup");

        session.run();

        assertEquals(2, session.getPairs().size());
        assertEquals(2, session.getDifferingCount());
        DocumentField left = session.getPairs().get(0)[0];
        DocumentField right = session.getPairs().get(0)[1];
        assertEquals(DiffKind.IDENTICAL, left.getField("name").getMatchMode());
        assertEquals(DiffKind.DIFFERING_SOURCE_SIDE, left.getField("n").getMatchMode());
        assertEquals(DiffKind.DIFFERING_TARGET_SIDE, right.getField("n").getMatchMode());
        assertEquals(true, DiffKind.ONE_SIDE_ONLY.contains(right.getField("extra").getMatchMode()));
        // _id 2 has no counterpart in the backup.
        assertNull(session.getPairs().get(1)[1]);
    }
}
