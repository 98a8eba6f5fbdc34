package app.store.sqlite;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.cache.secure.EncryptedStore;
import app.capture.ActionType;
import app.capture.NanoTimeId;
import app.changelog.BytePair;
import app.changelog.CaptureRecord;
import app.changelog.ChangeData;
import app.changelog.CollectionKey;
import app.changelog.deletion.DeletionData;
import app.changelog.deletion.DeletionPayload;
import app.restore.document.DocumentParser;
import app.utils.connman.Connection3;
import t3.store.sqlite.pool.DatabaseKeyBuilder;
import t3.store.sqlite.pool.ConnectionSource;
import t3.utils.AppPaths;

/**
 * Collection history on SQLite: a collection is mapped to its own action and summary tables,
 * captured deletions are stored per action, read back in batches and restored as documents.
 */
class HistoryStoreTest {

    private Connection connection;
    private ConnectionSource source;

    @BeforeEach
    void open() throws Exception {
        connection = DriverManager.getConnection("jdbc:sqlite::memory:");
        source = () -> connection;
    }

    @AfterEach
    void close() throws Exception {
        connection.close();
    }

    @Test
    void capturedDeletionsAreStoredSummarisedAndRestored() throws Exception {
        CollectionMappingDao mapping = new CollectionMappingDao(source);
        assertFalse(mapping.mappingTableExists());
        mapping.createTable();
        mapping.addCollection("hashOfShopOrders");

        // EncryptedStore reads the data table from getCollectionName() and the name from
        // getCollectionId().
        CollectionKey key = (CollectionKey) mapping.findByName("hashOfShopOrders").orElseThrow();
        String actionTable = key.getCollectionName();
        assertEquals("hashOfShopOrders", key.getCollectionId());
        assertEquals(actionTable + SummaryTableStore.SUMMARY_SUFFIX, key.getCollectionSummaryId());

        CaptureDao actions = new CaptureDao(source);
        actions.createActionTable(actionTable);
        assertTrue(actions.tableExists(actionTable));

        NanoTimeId action = NanoTimeId.of(123456789L);
        LocalDateTime time = LocalDateTime.of(2024, 5, 6, 7, 8, 9);
        List<DeletionPayload> payloads = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            payloads.add(new DeletionPayload(action, ("id" + i).getBytes(StandardCharsets.UTF_8), time,
                    ChangeData.toBytes(new Document("_id", i).append("item", "pen " + i).toJson())));
        }
        assertArrayEquals(new int[] {1, 1, 1}, actions.insertActions(actionTable, payloads));

        SummaryTableStore summaries = new SummaryTableStore(source);
        summaries.createTable(key.getCollectionSummaryId());
        long total = payloads.stream().mapToLong(DeletionPayload::getLength).sum();
        CaptureRecord begin = new CaptureRecord(action, time, 0, 0, ActionType.Delete, CaptureRecord.BEGIN);
        assertEquals(1, summaries.insertIfAbsent(key.getCollectionSummaryId(), begin));
        assertEquals(0, summaries.insertIfAbsent(key.getCollectionSummaryId(), begin));
        assertEquals(1, summaries.updateSummary(key.getCollectionSummaryId(),
                new CaptureRecord(action, time, 3, total, ActionType.Delete, CaptureRecord.SUCCESS)));

        CaptureRecord summary = summaries.listSummaries(key.getCollectionSummaryId()).get(0);
        assertEquals(action, summary.getActionKind());
        assertEquals(time, summary.getCaptureTime());
        assertEquals(3, summary.getCount());
        assertEquals(total, summary.getTotalLength());
        assertEquals(ActionType.Delete, summary.getChangeLocator());
        assertEquals(CaptureRecord.SUCCESS, summary.getLabel());

        // Restore reads the action in batches and turns each stored payload back into the document.
        List<Document> restored = new ArrayList<>();
        List<Integer> batchSizes = new ArrayList<>();
        try (var cursor = actions.openActionCursor(actionTable, action)) {
            while (cursor.hasNext()) {
                List<DeletionPayload> batch = cursor.nextBatch(2);
                batchSizes.add(batch.size());
                for (DeletionPayload p : batch) {
                    restored.add(DocumentParser.parseDocument(new DeletionData(p.getActionKind(),
                            new String(p.getDocumentId(), StandardCharsets.UTF_8), p.getCaptureTime(), p.getData())));
                }
            }
        }
        assertEquals(List.of(2, 1), batchSizes);
        assertEquals(List.of("pen 1", "pen 2", "pen 3"), restored.stream().map(d -> d.getString("item")).toList());
    }

    @Test
    void findersDeletesAndRenamesWorkOnTheRightRows() throws Exception {
        CaptureDao actions = new CaptureDao(source);
        actions.createActionTable("t1");
        NanoTimeId first = NanoTimeId.of(1L);
        NanoTimeId second = NanoTimeId.of(2L);
        LocalDateTime time = LocalDateTime.of(2024, 1, 1, 0, 0);
        actions.insertActions("t1", List.of(
                new DeletionPayload(first, new byte[] {1}, time, new byte[] {10}),
                new DeletionPayload(first, new byte[] {2}, time, new byte[] {20}),
                new DeletionPayload(second, new byte[] {1}, time, new byte[] {30})));

        Optional found = actions.findByDocument("t1", new byte[] {1}, second);
        assertArrayEquals(new byte[] {30}, ((DeletionPayload) found.orElseThrow()).getData());
        assertTrue(actions.findByDocument("t1", new byte[] {3}, first).isEmpty());
        assertEquals(1, actions.findActions("t1", first, 1).size());
        assertEquals(2, actions.findActions("t1", first, -1).size());

        assertEquals(2, actions.deleteAction("t1", first));
        assertTrue(actions.findActions("t1", first, -1).isEmpty());
        actions.dropTable("t1");
        assertFalse(actions.tableExists("t1"));

        CollectionMappingDao mapping = new CollectionMappingDao(source);
        mapping.createTable();
        mapping.addCollection("old");
        assertEquals(1, mapping.renameCollection("old", "new"));
        assertEquals(0, mapping.renameCollection("old", "other"));
        assertTrue(mapping.findByName("old").isEmpty());
        assertEquals(1, mapping.findAll().size());
        mapping.deleteByName("new");
        assertTrue(mapping.findAll().isEmpty());
    }

    @Test
    void keyStoreKeepsTheCipherKeyPair() throws Exception {
        KeyValueStore keys = new KeyValueStore(source);
        keys.createTable();
        assertTrue(keys.listTableNames().contains(KeyValueStore.TABLE_NAME));
        assertTrue(keys.getEntry().isEmpty());

        keys.insertEntry(new BytePair(new byte[] {1, 2}, new byte[] {3, 4}));
        BytePair stored = keys.getEntry().orElseThrow();
        assertArrayEquals(new byte[] {1, 2}, stored.getBeforeBytes());
        assertArrayEquals(new byte[] {3, 4}, stored.getAfterBytes());

        keys.clearTable();
        assertTrue(keys.getEntry().isEmpty());
    }

    @Test
    void storesOfTwoDatabasesKeepTheirOwnTables() throws Exception {
        if (System.getProperty(AppPaths.SETTINGS_DIR_PROPERTY) == null) {
            System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("history-store").toString());
        }
        Connection3 connection = new Connection3();
        EncryptedStore farm = new EncryptedStore(new DatabaseKeyBuilder(connection, "farm"));
        EncryptedStore shop = new EncryptedStore(new DatabaseKeyBuilder(connection, "shop"));
        farm.ensureCollection("parcels");
        farm.listSuccessfulActions("parcels");

        shop.ensureCollection("parcels");
        shop.createSummaryTable("parcels");
        shop.insertSummary("parcels", new CaptureRecord(NanoTimeId.of(1L), LocalDateTime.of(2024, 1, 1, 0, 0), 3, 30,
                ActionType.Delete, CaptureRecord.SUCCESS));
        assertTrue(shop.renameCollection("parcels", "boxes"));

        // The renamed collection keeps its history, written to the shop database's own table.
        assertEquals(1, shop.listSuccessfulActions("boxes").size());
    }

    @Test
    void aStoredDeletionIsFoundByItsAccentedId() throws Exception {
        if (System.getProperty(AppPaths.SETTINGS_DIR_PROPERTY) == null) {
            System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("history-store").toString());
        }
        EncryptedStore shop = new EncryptedStore(new DatabaseKeyBuilder(new Connection3(), "shop"));
        shop.ensureCollection("customers");
        shop.createActionTable("customers");
        NanoTimeId action = NanoTimeId.of(7L);
        byte[] deleted = ChangeData.toBytes(new Document("_id", "M\u00fcller").toJson());
        shop.insertActions("customers", List.of(new DeletionData(action, "M\u00fcller", LocalDateTime.of(2024, 1, 1, 0, 0), deleted)));

        // Restore looks a deleted document up by the same id it was stored under.
        DeletionData found = shop.findDeletion("customers", "M\u00fcller", action).orElseThrow();
        assertArrayEquals(deleted, found.getData());
    }
}
