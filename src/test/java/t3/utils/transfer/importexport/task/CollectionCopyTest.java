package t3.utils.transfer.importexport.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Indexes;

import app.utils.connman.Connection3;
import dbtool.utils.export.ImportConflictMode;
import t3.utils.jobs.transfer.sink.DocumentValue;
import t3.utils.jobs.transfer.sink.ImportSinkTask;
import t3.utils.transfer.jobs.task.ImportTask;
import testsupport.TestMongoServer;

/**
 * The copy-collection job: the task the import/export service submits copies every document of a
 * collection into a collection of another database, replacing what the target held, and gives the
 * target the source's indexes.
 */
class CollectionCopyTest {

    @Test
    void aCollectionIsCopiedIntoAnotherDatabaseWithItsIndexes() {
        try (TestMongoServer s = new TestMongoServer(); MongoClient c = MongoClients.create(s.uri())) {
            MongoCollection<Document> source = c.getDatabase("shop").getCollection("orders");
            for (int i = 1; i <= 25; i++) {
                source.insertOne(new Document("_id", i).append("customer", "c" + (i % 4)).append("total", i * 2.5));
            }
            source.createIndex(Indexes.ascending("customer"));
            MongoCollection<Document> target = c.getDatabase("archive").getCollection("orders2024");
            target.insertOne(new Document("_id", 99).append("stale", true));

            Connection3 connection = new Connection3();
            connection.attachClient(c, null);
            ImportTask task = ImportTaskFactory.create(connection, "shop", "orders", connection, "archive", "orders2024",
                    true, ImportConflictMode.ABORT, true, true);
            List<Object> outcome = new ArrayList<>();
            task.setSink(new ImportSinkTask() {
                @Override public void onCompleted(DocumentValue v) { outcome.add(v); }
                @Override public void onAborted(DocumentValue v) { outcome.add("aborted"); }
                @Override public void onFailed(DocumentValue v, Throwable error) { outcome.add(error); }
                @Override public void onMessage(String message) { }
            });
            task.run();

            assertTrue(outcome.get(0) instanceof DocumentValue, () -> "copy failed: " + outcome);
            assertEquals(25, ((DocumentValue) outcome.get(0)).getTotalCount());
            assertEquals(25, target.countDocuments());
            assertEquals(0, target.countDocuments(new Document("_id", 99)));
            assertEquals(source.find(new Document("_id", 7)).first(), target.find(new Document("_id", 7)).first());
            List<String> indexes = new ArrayList<>();
            target.listIndexes().forEach(index -> indexes.add(index.getString("name")));
            assertTrue(indexes.contains("customer_1"), indexes::toString);
        }
    }

    /** The copy dialog's "Copy documents" unticked: the target gets the indexes and no document. */
    @Test
    void withoutDocumentsOnlyTheIndexesAreCopied() {
        try (TestMongoServer s = new TestMongoServer(); MongoClient c = MongoClients.create(s.uri())) {
            MongoCollection<Document> source = c.getDatabase("shop").getCollection("orders");
            source.insertOne(new Document("_id", 1).append("customer", "c1"));
            source.createIndex(Indexes.ascending("customer"));

            Connection3 connection = new Connection3();
            connection.attachClient(c, null);
            ImportTaskFactory.create(connection, "shop", "orders", connection, "archive", "empty",
                    false, ImportConflictMode.ABORT, false, true).run();

            MongoCollection<Document> target = c.getDatabase("archive").getCollection("empty");
            assertEquals(0, target.countDocuments());
            List<String> indexes = new ArrayList<>();
            target.listIndexes().forEach(index -> indexes.add(index.getString("name")));
            assertTrue(indexes.contains("customer_1"), indexes::toString);
        }
    }
}
