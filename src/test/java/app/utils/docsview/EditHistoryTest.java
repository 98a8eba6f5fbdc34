package app.utils.docsview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import app.cache.secure.EncryptedStore;
import app.capture.ActionType;
import app.changelog.CaptureRecord;
import app.evnorio.CollectionConfig;
import app.evnorio.ComparisonConfig;
import app.evnorio.FieldFilterMode;
import app.evnorio.MatchRuleList;
import app.sync.SyncJobBuilder;
import app.sync.SyncRunner;
import app.utils.connman.Connection3;
import app.utils.document.FieldType;
import app.utils.uuid.DocumentConverter;
import stubs.license.LicenseServer;
import t3.store.sqlite.pool.DatabaseKeyBuilder;
import t3.utils.AppPaths;
import t3.utils.LicenseChecker;
import t3.utils.properties.AppSettings;
import testsupport.TestMongoServer;

/**
 * Collection history of edits: with history enabled as its prompt enables it, each edit of a value
 * is captured and listed, the preview of an action no longer held ends, and emptying the history
 * leaves nothing listed.
 */
class EditHistoryTest {

    @TempDir
    Path settings;

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean(), "condition not met in time");
    }

    private static List<CaptureRecord> listed(EncryptedStore store) {
        try {
            return store.listSuccessfulActions("items");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    void editsAreListedPreviewedAndPurged() throws Exception {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, settings.toString());
        try (LicenseServer licenseServer = new LicenseServer(0); TestMongoServer server = new TestMongoServer();
                MongoClient client = MongoClients.create(server.uri())) {
            System.setProperty("licensePortalApiUrl", licenseServer.url());
            LicenseChecker.installInitialTrial();
            LicenseChecker.refreshLicenseState();
            AppSettings.instance().setHistoryEnabled(true);
            AppSettings.instance().setRecordUpdate(true);
            MongoCollection<Document> items = client.getDatabase("shop").getCollection("items");
            items.insertOne(new Document("_id", 1).append("qty", 5));
            Connection3 connection = new Connection3();
            connection.attachClient(client, null);
            DocsViewControllerMongo controller = new DocsViewControllerMongo(null);
            EncryptedStore store = new EncryptedStore(new DatabaseKeyBuilder(connection, "shop"));

            for (int qty : new int[] { 6, 7 }) {
                controller.updateFieldValue(connection, "shop", "items", new RecordingCallbacks(),
                        DocumentConverter.toRootField(items.find().first()).getField("qty"), FieldType.NUMBER_INT, qty);
                waitFor(() -> listed(store).size() == qty - 5);
            }
            assertEquals(7, items.find().first().get("qty"));

            // The preview scan of an action the history no longer holds (restored, removed) ends.
            CaptureRecord first = listed(store).get(0);
            store.deleteAction("items", first.getActionKind());
            CollectionConfig side = new CollectionConfig(connection.getId(), "shop", "items", "{}", "{}");
            new SyncRunner(new SyncJobBuilder().withConnection(connection).withAction(ActionType.Update)
                    .withSource(first.getActionKind()).withBatched(true)
                    .withTarget(new ComparisonConfig(side, side, true, new MatchRuleList(), FieldFilterMode.ALL_FIELDS,
                            new MatchRuleList(), new MatchRuleList()))
                    .build()).runAll().get(10, TimeUnit.SECONDS);

            store.dropCollection("items");
            assertTrue(listed(store).isEmpty());
        } finally {
            System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, settings.resolve("after").toString());
            LicenseChecker.refreshLicenseState();
        }
    }
}
