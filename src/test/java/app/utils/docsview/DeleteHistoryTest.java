package app.utils.docsview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.InsertOneModel;

import app.cache.secure.EncryptedStore;
import app.capture.ActionType;
import app.changelog.CaptureRecord;
import app.restore.batch.RestoreTask;
import app.restore.model.IdSet;
import app.utils.connman.Connection3;
import app.utils.document.DocumentField;
import app.utils.uuid.DocumentConverter;
import stubs.license.LicenseServer;
import t3.store.sqlite.pool.DatabaseKeyBuilder;
import t3.utils.AppPaths;
import t3.utils.LicenseChecker;
import t3.utils.properties.AppSettings;
import testsupport.TestMongoServer;

/**
 * Collection history of deletions: with history recording deletions, each delete of the documents
 * view is listed with the documents it took, and restoring one brings its documents back.
 */
class DeleteHistoryTest {

    @TempDir
    Path settings;

    private static List<CaptureRecord> listed(EncryptedStore store) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (store.listSuccessfulActions("items").size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return store.listSuccessfulActions("items");
    }

    @Test
    void deletionsAreListedAndRestored() throws Exception {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, settings.toString());
        try (LicenseServer licenseServer = new LicenseServer(0); TestMongoServer server = new TestMongoServer();
                MongoClient client = MongoClients.create(server.uri())) {
            System.setProperty("licensePortalApiUrl", licenseServer.url());
            LicenseChecker.installInitialTrial();
            LicenseChecker.refreshLicenseState();
            AppSettings.instance().setHistoryEnabled(true);
            AppSettings.instance().setRecordDeletion(true);
            MongoCollection<Document> items = client.getDatabase("shop").getCollection("items");
            for (int id = 1; id <= 5; id++) {
                items.insertOne(new Document("_id", id).append("qty", id * 10));
            }
            Connection3 connection = new Connection3();
            connection.attachClient(client, null);
            DocsViewControllerMongo controller = new DocsViewControllerMongo(null);

            for (Document filter : List.of(new Document("_id", 1), new Document("_id", new Document("$in", List.of(2, 3, 4))))) {
                LinkedHashSet<DocumentField> documents = new LinkedHashSet<>();
                items.find(filter).forEach(document -> documents.add(DocumentConverter.toRootField(document)));
                controller.deleteDocumentsByIds(connection, "shop", "items", documents, new LinkedHashMap<>()).get(10, TimeUnit.SECONDS);
            }
            assertEquals(1, items.countDocuments());

            List<CaptureRecord> actions = listed(new EncryptedStore(new DatabaseKeyBuilder(connection, "shop")));
            assertEquals(List.of(ActionType.Delete, ActionType.Delete), actions.stream().map(CaptureRecord::getChangeLocator).toList());
            assertEquals(List.of(1, 3), actions.stream().map(CaptureRecord::getCount).toList());

            new RestoreTask(() -> (c, db, coll, docs, mode) -> client.getDatabase(db).getCollection(coll)
                    .bulkWrite(docs.stream().map(d -> new InsertOneModel<>(d)).toList()), connection, "shop")
                    .restore("items", IdSet.empty(), IdSet.empty(), IdSet.empty(), actions.get(0).getActionKind(), ActionType.Delete)
                    .get(10, TimeUnit.SECONDS);
            assertEquals(new Document("_id", 1).append("qty", 10), items.find(new Document("_id", 1)).first());
            assertTrue(items.countDocuments(new Document("_id", 2)) == 0);
        } finally {
            System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, settings.resolve("after").toString());
            LicenseChecker.refreshLicenseState();
        }
    }
}
