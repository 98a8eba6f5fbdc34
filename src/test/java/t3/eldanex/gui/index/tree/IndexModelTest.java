package t3.eldanex.gui.index.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

import app.utils.uuid.DocumentConverter;
import t3.utils.CollationException;
import testsupport.TestMongoServer;

class IndexModelTest {

    /** An index read from one collection is built again on another from the model alone. */
    @Test
    void listedIndexIsRebuiltFromTheModel() throws Exception {
        try (TestMongoServer s = new TestMongoServer(); MongoClient c = MongoClients.create(s.uri())) {
            MongoDatabase db = c.getDatabase("shop");
            db.getCollection("orders").createIndex(new Document("customer", 1).append("date", -1),
                    new com.mongodb.client.model.IndexOptions().name("by_customer").unique(true));
            Document listed = null;
            for (Document d : db.getCollection("orders").listIndexes()) {
                if ("by_customer".equals(d.get("name"))) {
                    listed = d;
                }
            }

            IndexModel model = new IndexModel();
            model.load(DocumentConverter.toRootField(listed));
            assertEquals(List.of("customer", "date"), model.getFields());
            assertEquals("Compound", model.getType());

            db.getCollection("archive").createIndex(DocumentConverter.toDocument(model.getKeys()), model.toIndexOptions());
            Document rebuilt = null;
            for (Document d : db.getCollection("archive").listIndexes()) {
                if ("by_customer".equals(d.get("name"))) {
                    rebuilt = d;
                }
            }
            assertEquals(new Document("customer", 1).append("date", -1), rebuilt.get("key", Document.class));
            assertEquals(Boolean.TRUE, rebuilt.get("unique"));
        }
    }

    @Test
    void copiesCompareByContentAndNameSeparately() {
        IndexModel original = IndexModel.fromMap(new Document("key", new Document("title", "text")).append("name", "t").append("sparse", true));
        IndexModel copy = original.copy();
        assertEquals(original, copy);
        assertEquals("text", copy.getType());

        copy.setName("other");
        assertEquals("t", original.getName());
        assertNotEquals(original, copy);
        assertTrue(original.contentEquals(copy));

        copy.setBucketSize(null);
        copy.setPrecision(26);
        assertFalse(original.contentEquals(copy));
        assertEquals(copy, IndexModel.fromMap(copy.toMap()));
    }

    @Test
    void invalidCollationIsRefused() {
        IndexModel model = IndexModel.fromMap(new Document("key", new Document("a", 1)).append("collation", new Document("colour", "blue")));
        assertThrows(CollationException.class, model::toIndexOptions);
    }
}
