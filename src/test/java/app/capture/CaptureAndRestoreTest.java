package app.capture;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.InsertOneModel;
import com.mongodb.client.model.ReplaceOneModel;
import com.mongodb.client.model.ReplaceOptions;
import com.mongodb.client.model.WriteModel;

import app.changelog.update.UpdateData;
import app.changelog.update.UpdateItem;
import app.evnorio.CollectionConfig;
import app.evnorio.ComparisonConfig;
import app.evnorio.FieldFilterMode;
import app.evnorio.MatchRuleList;
import app.galtator.ui.WriteMode;
import app.history.HistoryModel;
import app.mongo.update.JsonSerializer;
import app.restore.batch.RestoreTask;
import app.restore.document.RestoreDocuments;
import app.restore.model.DocumentId;
import app.restore.model.IdSet;
import app.sync.SyncJob;
import app.sync.SyncJobBuilder;
import app.sync.SyncRunner;
import app.utils.connman.Connection2;
import app.utils.document.DiffKind;
import sync.view.DiffTreePair;
import t3.utils.AppPaths;
import t3.utils.context.ServiceContext;
import testsupport.TestMongoServer;

/**
 * Collection history: documents about to be deleted are captured into the encrypted history
 * store, checked for conflicts with the collection as it is now, previewed, and restored.
 */
class CaptureAndRestoreTest {

    @TempDir
    static Path settings;

    @BeforeAll
    static void settingsDirectory() {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, settings.toString());
    }

    /** Writes restored documents the way the history tab's writer does: by the write mode. */
    private static final ServiceContext WRITER = () -> (connection, database, collection, documents, mode) -> {
        List<WriteModel<Document>> writes = documents.stream().map(document -> mode == WriteMode.OVERWRITE_EXISTING_DOCUMENTS
                ? (WriteModel<Document>) new ReplaceOneModel<>(new Document("_id", document.get("_id")), document, new ReplaceOptions().upsert(true))
                : new InsertOneModel<>(document)).toList();
        return connection.getDatabase(database).getCollection(collection).bulkWrite(writes);
    };

    @Test
    void capturesDeletedDocumentsAndRestoresThem() throws Exception {
        try (TestMongoServer server = new TestMongoServer(); MongoClient client = MongoClients.create(server.uri())) {
            MongoCollection<Document> orders = client.getDatabase("shop").getCollection("orders");
            orders.insertMany(List.of(
                    new Document("_id", 1).append("status", "old").append("total", 10),
                    new Document("_id", 2).append("status", "old").append("items", List.of("a", "b")),
                    new Document("_id", 3).append("status", "new")));
            Connection2 connection = new Connection2() {
            };
            connection.attachClient(client, null);

            Document filter = new Document("status", "old");
            NanoTimeId actionId = new NanoTimeId();
            CompletableFuture<CaptureResult> done = new CompletableFuture<>();
            CaptureContext context = new CaptureTaskBuilder().withConnection(connection).withDatabaseName("shop")
                    .withCollectionName("orders").withEventType(ActionType.Delete).withQuery(filter).withReadOnly(false)
                    .build().withActionId(actionId).withTimestamp(LocalDateTime.now()).withFuture(done);
            new CaptureRunner(context, new JsonSerializer(context)).run();

            CaptureResult captured = done.get(30, TimeUnit.SECONDS);
            assertFalse(captured.hasError(), () -> String.valueOf(captured.getError()));
            assertEquals(2, captured.getSubmittedCount());

            // The user's delete, which the capture ran ahead of.
            assertEquals(2, orders.deleteMany(filter).getDeletedCount());

            IdSet skip = IdSet.of(Set.of(DocumentId.of(2)));
            new RestoreTask(WRITER, connection, "shop")
                    .restore("orders", IdSet.empty(), skip, IdSet.empty(), actionId, ActionType.Delete)
                    .get(30, TimeUnit.SECONDS);

            assertEquals(new Document("_id", 1).append("status", "old").append("total", 10),
                    orders.find(new Document("_id", 1)).first());
            assertEquals(0, orders.countDocuments(new Document("_id", 2)), "skipped on restore");
            assertTrue(orders.countDocuments(new Document("_id", 3)) == 1);
        }
    }

    @Test
    void findsDocumentsThatConflictWithTheHistoryAndShowsThemSideBySide() throws Exception {
        try (TestMongoServer server = new TestMongoServer(); MongoClient client = MongoClients.create(server.uri())) {
            MongoCollection<Document> orders = client.getDatabase("shop").getCollection("audit");
            orders.insertMany(List.of(
                    new Document("_id", 1).append("status", "old").append("total", 10),
                    new Document("_id", 2).append("status", "old").append("total", 20)));
            Connection2 connection = new Connection2() {
            };
            connection.attachClient(client, null);

            NanoTimeId actionId = new NanoTimeId();
            CompletableFuture<CaptureResult> done = new CompletableFuture<>();
            CaptureContext context = new CaptureTaskBuilder().withConnection(connection).withDatabaseName("shop")
                    .withCollectionName("audit").withEventType(ActionType.Delete).withQuery(new Document()).withReadOnly(false)
                    .build().withActionId(actionId).withTimestamp(LocalDateTime.now()).withFuture(done);
            new CaptureRunner(context, new JsonSerializer(context)).run();
            assertFalse(done.get(30, TimeUnit.SECONDS).hasError());
            orders.deleteMany(new Document());
            // Another document took _id 1 since the delete: restoring it would clash.
            orders.insertOne(new Document("_id", 1).append("status", "new").append("total", 10));

            CollectionConfig collection = new CollectionConfig(null, "shop", "audit", "{}", "{}");
            ComparisonConfig config = new ComparisonConfig(collection, collection, true, new MatchRuleList(), FieldFilterMode.ALL_FIELDS,
                    new MatchRuleList(), new MatchRuleList());
            SyncJob job = new SyncJobBuilder().withConnection(connection).withSource(actionId).withAction(ActionType.Delete)
                    .withTarget(config).build();
            SyncRunner runner = new SyncRunner(job);
            SyncJob scanned = runner.runAll().get(30, TimeUnit.SECONDS);

            HistoryModel conflicts = scanned.getDiff();
            assertTrue(conflicts.getFilter().contains(DocumentId.of(1)));
            assertFalse(conflicts.getFilter().contains(DocumentId.of(2)));
            assertEquals(List.of("status"), conflicts.getItems());

            // The preview page: the captured document beside the live one, the changed field marked.
            conflicts.rebuildEntries();
            List<?> page = runner.runUpdates(0, 10, conflicts.getSortedEntries()).get(30, TimeUnit.SECONDS).getResults();
            assertEquals(1, page.size());
            DiffTreePair pair = (DiffTreePair) page.get(0);
            assertEquals(DiffKind.DIFFERING_SOURCE_SIDE, pair.getSourceTree().findChild("status").getMatchMode());
            assertEquals("new", pair.getTargetTree().findChild("status").getValue());
        }
    }

    @Test
    void restoringANestedFieldWhoseParentIsGonePutsItBackAtItsPath() {
        // The city was changed, then the address removed: the prior value goes back under user.address.
        UpdateItem item = new UpdateItem(1, Optional.of(new Document("user.address.city", "Oslo")),
                Optional.of(new Document("user.address.city", "Bergen")));
        UpdateData data = new UpdateData(DocumentId.of(1), new NanoTimeId(), LocalDateTime.now(), List.of(item));

        Document restored = RestoreDocuments.applyDocument(data, new Document("_id", 1).append("user", new Document()));

        assertEquals(new Document("_id", 1).append("user", new Document("address", new Document("city", "Oslo"))), restored);
    }

    @Test
    void restoringAFieldOfAnElementNoLongerInTheListKeepsTheOtherFields() {
        // items.1.name was changed, then the list shortened to one element; the status still goes back.
        UpdateItem element = new UpdateItem(1, Optional.of(new Document("items.1.name", "b")), Optional.of(new Document("items.1.name", "c")));
        UpdateItem status = new UpdateItem(1, Optional.of(new Document("status", "old")), Optional.of(new Document("status", "new")));
        UpdateData data = new UpdateData(DocumentId.of(1), new NanoTimeId(), LocalDateTime.now(), List.of(element, status));
        Document live = new Document("_id", 1).append("status", "new").append("items", List.of(new Document("name", "a")));

        Document restored = RestoreDocuments.applyDocument(data, live);

        assertEquals(new Document("_id", 1).append("status", "old").append("items", List.of(new Document("name", "a"))), restored);
    }

    @Test
    void aDocumentGoneSinceTheUpdateIsRebuiltWithItsNestedFieldsAtTheirPaths() {
        // Two nested fields that end in the same name: both keep their own path.
        UpdateItem home = new UpdateItem(1, Optional.of(new Document("home.address.city", "Oslo")),
                Optional.of(new Document("home.address.city", "Bergen")));
        UpdateItem work = new UpdateItem(1, Optional.of(new Document("work.city", "Roma")), Optional.of(new Document("work.city", "Milano")));
        UpdateData data = new UpdateData(DocumentId.of(1), new NanoTimeId(), LocalDateTime.now(), List.of(home, work));

        Document filter = RestoreDocuments.buildUpdates(data).filter;

        assertEquals(new Document("_id", 1).append("home", new Document("address", new Document("city", "Oslo")))
                .append("work", new Document("city", "Roma")), filter);
    }
}
