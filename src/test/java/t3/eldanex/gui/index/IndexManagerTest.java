package t3.eldanex.gui.index;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.utils.connman.Connection3;
import app.utils.uuid.DocumentConverter;
import t3.eldanex.gui.index.tree.IndexModel;
import t3.eldanex.gui.index.tree.IndexNode;
import testsupport.TestMongoServer;

/**
 * An index made from the index dialog's model is created the way IndexCreateTask does it, found
 * and listed by the index manager, hidden and shown again, and dropped by it.
 */
class IndexManagerTest {

    @Test
    void createdIndexIsListedAndDropped() throws Exception {
        try (TestMongoServer s = new TestMongoServer(); MongoClient client = MongoClients.create(s.uri())) {
            Connection3 connection = new Connection3();
            connection.attachClient(client, null);
            client.getDatabase("shop").getCollection("orders").insertOne(new Document("customer", "x"));
            IndexModel model = IndexModel.fromMap(new Document("key", new Document("customer", 1)).append("name", "by_customer"));
            connection.getDatabase("shop").getCollection("orders").createIndex(DocumentConverter.toDocument(model.getKeys()), model.toIndexOptions());

            IndexManager manager = new IndexManager();
            assertTrue(manager.hasIndex(connection, "shop", "orders", "by_customer"));
            List<IndexNode> nodes = manager.loadIndexStats(connection, "shop", "orders");
            assertEquals(2, nodes.size());
            manager.hideIndex(connection, "shop", "orders", "by_customer", true);
            assertTrue(hidden(manager, connection));
            manager.hideIndex(connection, "shop", "orders", "by_customer", false);
            assertFalse(hidden(manager, connection));

            manager.dropIndex2(connection, "shop", "orders", "by_customer");
            assertFalse(manager.hasIndex(connection, "shop", "orders", "by_customer"));
            assertThrows(IllegalStateException.class, () -> manager.dropIndex2(connection, "shop", " ", "by_customer"));
        }
    }

    private static boolean hidden(IndexManager manager, Connection3 connection) {
        List<IndexNode> nodes = manager.loadIndexStats(connection, "shop", "orders");
        return nodes.stream().filter(n -> n.getName().equals("by_customer")).findFirst().orElseThrow().getIndexInfo().isHidden();
    }
}
