package t3.utils.sql.clauses;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.utils.connman.Connection3;
import app.utils.document.DocumentField;
import testsupport.TestMongoServer;

/** The field info sampled from shop.orders on the replacement server. */
class ResourceTypeTest {

    @Test
    void theSampleHoldsTheFieldsOfTheNewestDocuments() {
        try (TestMongoServer s = new TestMongoServer(); MongoClient client = MongoClients.create(s.uri())) {
            List<Document> orders = new ArrayList<>();
            for (int i = 1; i <= 11; i++)
                orders.add(new Document("_id", i).append("status", "open"));
            orders.get(10).append("shippedAt", "today");
            client.getDatabase("shop").getCollection("orders").insertMany(orders);
            Connection3 connection = new Connection3();
            connection.attachClient(client, null);

            DocumentField sample = new ResourceType(connection, "shop", "orders").getCurrentResult();

            assertNotNull(sample.resolveDottedPath("status"));
            assertNotNull(sample.resolveDottedPath("shippedAt"));
        }
    }
}
