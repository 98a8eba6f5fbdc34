package t3.compare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import app.evnorio.CollectionConfig;
import app.evnorio.ComparisonConfig;
import app.evnorio.ComparisonSettings;
import app.evnorio.FieldFilterMode;
import app.evnorio.MatchRule;
import app.evnorio.MatchRuleList;
import app.evnorio.MatchType;
import app.utils.connman.Connection2;
import app.utils.metadata.CompareOptions;
import app.utils.metadata.ValuePair;
import t3.compare.result.entry.DiffEntry;
import t3.diff.sort.DiffReport;
import t3.utils.collsync.CollectionSyncer;
import testsupport.TestMongoServer;

/**
 * Compare and sync: two collections are compared, the target is synced from the source with the
 * rows found, and a second comparison finds them identical.
 */
class CompareAndSyncTest {

    private static ComparisonConfig config(MatchRuleList matchFields, boolean matchOnId) {
        CollectionConfig source = new CollectionConfig(null, "shop", "products", "{}", "{}");
        CollectionConfig target = new CollectionConfig(null, "shop", "products_copy", "{}", "{}");
        return new ComparisonConfig(source, target, matchOnId, matchFields, FieldFilterMode.ALL_FIELDS,
                new MatchRuleList(), new MatchRuleList());
    }

    private static DiffReport compare(ComparisonConfig config, Connection2 connection) {
        ComparisonSettings settings = new ComparisonRunner(null).execute(config, connection, connection);
        DiffReport report = new DiffReport(settings);
        report.refresh();
        return report;
    }

    @Test
    void comparesTwoCollectionsAndSyncsTheTargetFromTheSource() throws Exception {
        try (TestMongoServer server = new TestMongoServer(); MongoClient client = MongoClients.create(server.uri())) {
            MongoCollection<Document> products = client.getDatabase("shop").getCollection("products");
            MongoCollection<Document> copy = client.getDatabase("shop").getCollection("products_copy");
            products.insertMany(List.of(
                    new Document("_id", 1).append("name", "pen").append("price", 2),
                    new Document("_id", 2).append("name", "ink").append("price", 5),
                    new Document("_id", 3).append("name", "pad").append("price", 3)));
            copy.insertMany(List.of(
                    new Document("_id", 1).append("price", 2).append("name", "pen"),
                    new Document("_id", 2).append("name", "ink").append("price", 6),
                    new Document("_id", 4).append("name", "old").append("price", 1)));
            Connection2 connection = new Connection2() {
            };
            connection.attachClient(client, null);

            ComparisonConfig config = config(null, true);
            DiffReport report = compare(config, connection);
            ComparisonSettings settings = report.getSource();
            assertTrue(settings.isFinished());
            assertEquals(3, settings.getTotalCount());
            assertEquals(3, settings.getErrorCount());
            assertEquals(1, settings.getSkippedCount(), "the pen is the same, whatever the field order");
            assertEquals(List.of(2), ids(report.getDifferingRows(), true));
            assertEquals(List.of(3), ids(report.getSourceOnlyRows(), true));
            assertEquals(List.of(4), ids(report.getTargetOnlyRows(), false));
            assertEquals(3, report.getSortedRows().size());

            // Sync: differing and source-only rows are copied, target-only documents removed.
            List<ValuePair> pairs = new ArrayList<>();
            for (DiffEntry row : report.getDifferingRows()) {
                pairs.add(new ValuePair(row.getSourceId(), row.getTargetId()));
            }
            for (DiffEntry row : report.getSourceOnlyRows()) {
                pairs.add(new ValuePair(row.getSourceId(), null));
            }
            List<Object> deleted = new ArrayList<>(ids(report.getTargetOnlyRows(), false));
            CollectionSyncer syncer = new CollectionSyncer(pairs, deleted, CompareOptions.SOURCE, true,
                    connection, "shop", "products", connection, "shop", "products_copy");
            syncer.execute();

            assertEquals(5, copy.find(new Document("_id", 2)).first().getInteger("price"));
            assertEquals(0, copy.countDocuments(new Document("_id", 4)));
            DiffReport after = compare(config, connection);
            assertEquals(0, after.getSortedRows().size());
            assertEquals(3, after.getSource().getSkippedCount());
        }
    }

    @Test
    void matchesOnChosenFieldsAndCountsDocumentsWithoutThem() throws Exception {
        try (TestMongoServer server = new TestMongoServer(); MongoClient client = MongoClients.create(server.uri())) {
            client.getDatabase("shop").getCollection("products").insertMany(List.of(
                    new Document("sku", "a").append("qty", 1),
                    new Document("sku", "b").append("qty", 2),
                    new Document("qty", 9)));
            client.getDatabase("shop").getCollection("products_copy").insertMany(List.of(
                    new Document("sku", "a").append("qty", 1),
                    new Document("sku", "b").append("qty", 3),
                    new Document("sku", "b").append("qty", 4)));
            Connection2 connection = new Connection2() {
            };
            connection.attachClient(client, null);
            MatchRuleList bySku = new MatchRuleList();
            bySku.add(new MatchRule("sku", MatchType.ABSOLUTE_PATH));

            DiffReport report = compare(config(bySku, false), connection);
            ComparisonSettings settings = report.getSource();
            assertEquals(1, settings.getSkippedCount(), "documents with other _ids but the same fields match");
            assertEquals(1, settings.getComparedCount(), "one source document has no sku");
            assertEquals(0, report.getSortedRows().size(), "sku b has two target documents: left to the multi-match view");
            assertEquals(2, settings.getDocumentPairs().size());
        }
    }

    @Test
    void withToleranceNestedDocumentsWithOtherKeysStillDiffer() throws Exception {
        try (TestMongoServer server = new TestMongoServer(); MongoClient client = MongoClients.create(server.uri())) {
            client.getDatabase("shop").getCollection("products").insertOne(new Document("_id", 1).append("size", new Document("w", 1.5)));
            client.getDatabase("shop").getCollection("products_copy").insertOne(new Document("_id", 1).append("size", new Document("h", 1.5)));
            Connection2 connection = new Connection2() {
            };
            connection.attachClient(client, null);
            ComparisonConfig config = config(null, true);
            config.setCompareFloatsWithTolerance(true);
            config.setFloatComparisonTolerance(0.01);

            DiffReport report = compare(config, connection);
            assertEquals(0, report.getSource().getSkippedCount());
            assertEquals(List.of(1), ids(report.getDifferingRows(), true));
        }
    }

    private static List<Object> ids(List<DiffEntry> rows, boolean source) {
        List<Object> ids = new ArrayList<>();
        for (DiffEntry row : rows) {
            ids.add(source ? row.getSourceId() : row.getTargetId());
        }
        return ids;
    }
}
