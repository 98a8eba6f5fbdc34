package analysis.query;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import app.utils.connman.Connection3;
import app.utils.document.FieldType;
import t3.analysis.AnalysisMode;
import t3.analysis.AnalysisSource;
import t3.analysis.model.AnalysisResult;
import t3.analysis.model.FieldNode;
import t3.analysis.model.SchemaNode;
import t3.analysis.model.TypeNode;
import testsupport.TestMongoServer;

/**
 * Opening the documents behind a node of the schema: the filter built for a field's type selects
 * exactly the analysed documents whose field had that type, within the query the analysis used.
 */
class AnalysisQueryBuilderTest {

    @Test
    void filterForTypeNodeSelectsItsDocuments() throws Exception {
        try (TestMongoServer server = new TestMongoServer(); MongoClient client = MongoClients.create(server.uri())) {
            final MongoCollection<Document> orders = client.getDatabase("shop").getCollection("orders");
            orders.insertMany(List.of(
                    new Document("_id", 1).append("customer", "Ann").append("open", true),
                    new Document("_id", 2).append("customer", 7).append("open", true),
                    new Document("_id", 3).append("customer", List.of("Bob", "Eve")).append("open", true),
                    new Document("_id", 4).append("customer", "Carl").append("open", false),
                    new Document("_id", 5).append("customer", 8L).append("open", true)));
            final Connection3 connection = new Connection3();
            connection.attachClient(client, null);

            final CompletableFuture<AnalysisResult> analysed = new CompletableFuture<>();
            new AnalysisWorker(AnalysisSource.forCollection(connection, false, "shop", "orders"), "{open: true}", "{}",
                    AnalysisMode.ALL_DOCS, 0, false, new AnalysisListener() {
                        @Override
                        public void onFinished(AnalysisResult analysis) {
                            analysed.complete(analysis);
                        }

                        @Override
                        public void onAborted(AnalysisResult analysis, String message) {
                            analysed.completeExceptionally(new AssertionError(message));
                        }

                        @Override
                        public void onError(AnalysisResult analysis, String message, Throwable throwable) {
                            analysed.completeExceptionally(new AssertionError(message, throwable));
                        }
                    }).run();
            final AnalysisResult result = analysed.get();
            final FieldNode customer = result.schema.getRoot().getFields().stream()
                    .filter(f -> f.getName().equals("customer")).findFirst().orElseThrow();

            // Strings among the open orders: Carl's order is not open, Bob and Eve are an array.
            assertEquals(List.of(1), ids(orders, AnalysisQueryBuilder.buildFilter(result, type(customer, FieldType.STRING), Optional.empty())));
            // Any kind of number.
            final SchemaNode number = customer.getTypes().stream()
                    .filter(t -> t.getType() != FieldType.STRING && t.getType() != FieldType.ARRAY).findFirst().orElseThrow();
            assertEquals(List.of(2, 5), ids(orders, AnalysisQueryBuilder.buildFilter(result, number, Optional.empty())));
            assertEquals(List.of(3), ids(orders, AnalysisQueryBuilder.buildFilter(result, type(customer, FieldType.ARRAY), Optional.empty())));
            // The field itself: every open order has one.
            assertEquals(List.of(1, 2, 3, 5), ids(orders, AnalysisQueryBuilder.buildFilter(result, customer, Optional.empty())));
        }
    }

    private static TypeNode type(FieldNode field, FieldType type) {
        return field.getTypes().stream().filter(t -> t.getType() == type).findFirst().orElseThrow();
    }

    private static List<Object> ids(MongoCollection<Document> collection, Document filter) {
        final List<Object> ids = new ArrayList<>();
        collection.find(filter).sort(new Document("_id", 1)).forEach(d -> ids.add(d.get("_id")));
        return ids;
    }
}
