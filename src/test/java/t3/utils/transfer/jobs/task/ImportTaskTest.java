package t3.utils.transfer.jobs.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import app.utils.connman.Connection;
import dbtool.utils.export.ImportConflictMode;
import dbtool.utils.export.StringDataSource;
import t3.utils.jobs.transfer.sink.DocumentValue;
import t3.utils.jobs.transfer.sink.ImportSinkTask;
import t3.utils.pylo.documents.JsonDocumentSource;
import t3.utils.transfer.jobs.session.ImportSession;
import testsupport.TestMongoServer;

/** Importing JSON text into a collection, the way ImportStepFactory joins source, session and task. */
class ImportTaskTest {

    /** Records the outcome the task reports. */
    static class Outcome implements ImportSinkTask {
        DocumentValue completed;
        Throwable failure;
        final List<String> messages = new ArrayList<>();

        @Override public void onCompleted(DocumentValue v) { completed = v; }
        @Override public void onAborted(DocumentValue v) { failure = new Exception("aborted"); }
        @Override public void onFailed(DocumentValue v, Throwable error) { failure = error; }
        @Override public void onMessage(String message) { messages.add(message); }
    }

    private static Outcome run(Connection connection, String json, ImportConflictMode mode) {
        ImportTask task = new ImportTask(new JsonDocumentSource(new StringDataSource(json)),
                new ImportSession(connection, "shop", "items", mode));
        Outcome outcome = new Outcome();
        task.setSink(outcome);
        task.run();
        return outcome;
    }

    @Test
    void jsonDocumentsAreImportedAndIdClashesFollowTheConflictMode() {
        try (TestMongoServer s = new TestMongoServer(); MongoClient c = MongoClients.create(s.uri())) {
            Connection connection = new Connection();
            connection.attachClient(c, null);
            MongoCollection<Document> items = c.getDatabase("shop").getCollection("items");

            Outcome first = run(connection, "{\"_id\": 1, \"name\": \"pen\"}\n{ \"_id\": 2, \"n\": {\"$numberLong\": \"5\"} }\n\n",
                    ImportConflictMode.ABORT);
            assertNull(first.failure);
            assertEquals(2, first.completed.getTotalCount());
            assertEquals("pen", items.find(new Document("_id", 1)).first().getString("name"));
            assertEquals(5L, items.find(new Document("_id", 2)).first().get("n"));

            Outcome skip = run(connection, "{\"_id\": 1, \"name\": \"ink\"}{\"_id\": 3}", ImportConflictMode.SKIP);
            assertEquals(1, skip.completed.getSkippedCount());
            assertEquals("pen", items.find(new Document("_id", 1)).first().getString("name"));

            Outcome overwrite = run(connection, "{\"_id\": 1, \"name\": \"ink\"}", ImportConflictMode.OVERWRITE_EXISTING);
            assertEquals(1, overwrite.completed.getReplacedCount());
            assertEquals("ink", items.find(new Document("_id", 1)).first().getString("name"));

            Outcome abort = run(connection, "{\"_id\": 2}", ImportConflictMode.ABORT);
            assertNotNull(abort.failure);

            run(connection, "{\"_id\": 9}", ImportConflictMode.DROP_EXISTING_COLLECTION);
            assertEquals(1, items.countDocuments());
        }
    }

    @Test
    void aDocumentCutOffAtTheEndFailsTheImport() {
        try (TestMongoServer s = new TestMongoServer(); MongoClient c = MongoClients.create(s.uri())) {
            Connection connection = new Connection();
            connection.attachClient(c, null);
            Outcome outcome = run(connection, "{\"_id\": 1}\n{\"_id\": 2, \"a\": ", ImportConflictMode.ABORT);
            assertNotNull(outcome.failure);
            assertEquals(1, c.getDatabase("shop").getCollection("items").countDocuments());
        }
    }
}
