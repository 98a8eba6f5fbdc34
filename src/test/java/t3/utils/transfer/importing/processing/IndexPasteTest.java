package t3.utils.transfer.importing.processing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.model.IndexOptions;
import com.mongodb.client.model.Indexes;

import app.utils.connman.Connection3;
import dbtool.utils.export.ImportConflictMode;
import t3.utils.tree.IndexCopyRequest;
import t3.utils.tree.IndexSource;
import testsupport.TestMongoServer;

/**
 * Pasting copied indexes onto another collection, as the window does: the processor's checks,
 * then the session writing the definitions listed on the source.
 */
class IndexPasteTest {

    @Test
    void pastesSourceIndexesOntoTarget() {
        try (TestMongoServer s = new TestMongoServer(); MongoClient c = MongoClients.create(s.uri())) {
            Connection3 connection = new Connection3();
            connection.attachClient(c, null);
            c.getDatabase("shop").getCollection("items").insertOne(new Document("sku", "a"));
            c.getDatabase("shop").getCollection("items").createIndex(Indexes.ascending("sku"), new IndexOptions().name("sku_1").unique(true));
            c.getDatabase("shop").getCollection("copy").insertOne(new Document("x", 1));

            List<IndexSource> sources = List.of(new IndexSource(connection, "shop", "items", "sku_1"));
            IndexCopyRequest target = new IndexCopyRequest(connection, "shop", "copy", List.of("_id_"));
            ImportSession session = new ImportSession(connection, "shop", "copy", ImportConflictMode.ABORT);
            ImportProcessor processor = session.createProcessor();
            List<String> errors = new ArrayList<>();
            assertTrue(processor.validateSources(sources, target.getExistingIndexNames(), errors::add));

            List<Document> listed = c.getDatabase("shop").getCollection("items").listIndexes().into(new ArrayList<>());
            List<Document> valid = listed.stream().filter(d -> processor.validateIndex(d, target, errors::add)).collect(Collectors.toList());
            assertEquals(1, valid.size(), "the _id index is never pasted");

            session.activate();
            session.writeRows(valid);
            session.close();

            Document pasted = c.getDatabase("shop").getCollection("copy").listIndexes().into(new ArrayList<>()).stream()
                    .filter(d -> "sku_1".equals(d.getString("name"))).findFirst().orElseThrow();
            assertEquals(new Document("sku", 1), pasted.get("key"));
            assertTrue(pasted.getBoolean("unique", false));
            assertTrue(errors.isEmpty());
        }
    }

    @Test
    void refusesIndexesTheTargetAlreadyHas() {
        ImportProcessor processor = new ImportProcessor();
        IndexCopyRequest target = new IndexCopyRequest(null, "shop", "copy", List.of("_id_", "sku_1"));
        List<String> errors = new ArrayList<>();

        assertFalse(processor.validateSources(List.of(new IndexSource(null, "shop", "items", "sku_1")), target.getExistingIndexNames(), errors::add));
        assertFalse(processor.validateSources(List.of(), target.getExistingIndexNames(), errors::add));
        assertFalse(processor.validateIndex(new Document("name", "sku_1"), target, errors::add));
        assertEquals(3, errors.size());
    }

    @Test
    void abortStopsAtFirstFailedIndexWhileOtherModesGoOn() {
        try (TestMongoServer s = new TestMongoServer(); MongoClient c = MongoClients.create(s.uri())) {
            Connection3 connection = new Connection3();
            connection.attachClient(c, null);
            c.getDatabase("shop").getCollection("copy").insertMany(List.of(new Document("k", 1), new Document("k", 1)));
            List<Document> rows = List.of(
                    new Document("key", new Document("k", 1)).append("name", "k_1").append("unique", true),
                    new Document("key", new Document("m", 1)).append("name", "m_1"));

            ImportSession abort = new ImportSession(connection, "shop", "copy", ImportConflictMode.ABORT);
            abort.activate();
            org.junit.jupiter.api.Assertions.assertThrows(RuntimeException.class, () -> abort.writeRows(rows));

            ImportSession skip = new ImportSession(connection, "shop", "copy", ImportConflictMode.SKIP);
            skip.activate();
            skip.writeRows(rows);
            List<String> names = c.getDatabase("shop").getCollection("copy").listIndexes().into(new ArrayList<>()).stream()
                    .map(d -> d.getString("name")).collect(Collectors.toList());
            assertTrue(names.contains("m_1"));
            assertFalse(names.contains("k_1"));
        }
    }
}
