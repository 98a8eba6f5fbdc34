package t3.utils.scanner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.utils.connman.Connection3;
import app.utils.document.DocumentField;
import app.utils.document.FieldList;
import app.utils.document.FieldType;
import t3.utils.schema.FieldStats;
import testsupport.TestMongoServer;

/**
 * The schema scan the index manager runs for its field list: the newest documents of a collection
 * are read from the server and their fields merged into one tree, each merged field counting how
 * often it held each type.
 */
class IndexLoaderImplTest {

    @Test
    void scanMergesFieldsOfNewestDocuments() throws Exception {
        try (TestMongoServer server = new TestMongoServer(); MongoClient client = MongoClients.create(server.uri())) {
            client.getDatabase("shop").getCollection("orders").insertMany(List.of(
                    new Document("_id", 1).append("old", true),
                    new Document("_id", 2).append("customer", "Ann").append("address", new Document("city", "Berlin")),
                    new Document("_id", 3).append("customer", 42).append("address", new Document("zip", "10115"))));
            final Connection3 connection = new Connection3();
            connection.attachClient(client, null);

            final CompletableFuture<DocumentField> done = new CompletableFuture<>();
            final IndexLoaderImpl scanner = new IndexLoaderImpl();
            // Two documents, newest first: the one with "old" is not read.
            scanner.scan(connection, "shop", "orders", 2, false, (field, aborted) -> {
                if (aborted) {
                    done.completeExceptionally(new AssertionError("scan aborted"));
                } else {
                    done.complete(field);
                }
            }, 100);
            final DocumentField schema = done.get(30, TimeUnit.SECONDS);

            assertTrue(scanner.isEnabled());
            assertEquals("shop.orders", schema.getName());
            assertFalse(schema.hasField("old"));
            final FieldStats customer = stats(schema.getField("customer"));
            assertEquals(1L, customer.valueCounts.get(FieldType.STRING));
            assertEquals(1L, customer.valueCounts.get(FieldType.NUMBER_INT));
            final FieldList address = (FieldList) schema.getField("address");
            assertEquals(2L, stats(address).valueCounts.get(FieldType.OBJECT));
            assertTrue(address.hasField("city") && address.hasField("zip"));
        }
    }

    private static FieldStats stats(Object field) {
        return (FieldStats) ((app.utils.document.DocumentField2) field).findAttachment(FieldStats.class).orElseThrow();
    }
}
