package app.cache.secure;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.pmw.tinylog.Logger;

import app.history.ThrowingFunction;
import app.capture.NanoTimeId;
import app.restore.model.DocumentId;
import t3.store.api.DbBatchCursor;
import t3.store.api.DbCheckedCursor;
import t3.store.api.DbCursor;
import t3.store.api.DbSimpleCursor;
import app.store.sqlite.ActionTableStore;
import app.store.sqlite.CaptureDao;
import app.store.sqlite.CollectionMappingDao;
import app.store.sqlite.SummaryTableStore;
import app.changelog.CaptureRecord;
import app.changelog.CollectionKey;
import app.changelog.deletion.DeletionData;
import app.changelog.deletion.DeletionPayload;
import app.changelog.update.UpdateBlobData;
import app.changelog.update.UpdateData;
import t3.store.sqlite.pool.DatabaseKeyBuilder;
import t3.store.sqlite.pool.SqliteRegistry;
import t3.core.store.tx.TransactionBlock;
import t3.core.store.tx.TransactionRunner;
import t3.core.store.tx.Transactional;

/**
 * EncryptedStore keeps collection summaries, deletion actions and update actions per collection.
 * Collections are looked up by a keyed HMAC of their name, and document ids and payloads are
 * encrypted through the {@link KeyedCipher}.
 *
 * <p>The database is obtained through the key built by the corresponding
 * {@link t3.store.sqlite.pool.DatabaseKeyBuilder}.
 *
 */
public class EncryptedStore {

  // Transaction runner over the store's database connection
  final TransactionRunner runner;
  // Collection metadata table access
  private final SummaryTableStore summaryStore;
  // Deletion action table access
  private final CaptureDao captureDao;
  // Update action table access
  private final ActionTableStore actionStore;
  // Mapping collection name keys to collection keys
  private final CollectionMappingDao collectionDao;
  // Encryption/decryption and key derivation
  private final KeyedCipher cipher;
  // A cache correlating collection name keys to collection mapping table entries
  private static final ConcurrentHashMap caches = new ConcurrentHashMap();
  // The cache shared by the stores on this store's database
  private final ConcurrentHashMap cache;

  /**
   * Constructor
   *
   * @param builder {@link DatabaseKeyBuilder} used to access the store
   * @throws StoreException if a database or table operation failed
   */
  public EncryptedStore(DatabaseKeyBuilder builder) throws StoreException {
    // Any construction failure, including key setup, is logged and wrapped as StoreException.
    try {
      var databaseName = builder.buildKey();
      this.cache = (ConcurrentHashMap) caches.computeIfAbsent(databaseName, k -> new ConcurrentHashMap());
      this.cipher = new KeyedCipher();
      // The cipher comes before the connection, so a key failure stops construction before the
      // store database is acquired.
      this.runner = new TransactionRunner(SqliteRegistry.acquire(databaseName));
      this.summaryStore = new SummaryTableStore(runner);
      this.captureDao = new CaptureDao(runner);
      this.actionStore = new ActionTableStore(runner);
      this.collectionDao = new CollectionMappingDao(runner);
      // Ensure the collections table exists
      this.runner.run(collectionDao::createTable);
    } catch (Exception e) {
      Logger.error(e);
      throw new StoreException(e);
    }
  }

  /**
   * Constructor
   *
   * @param builder {@link DatabaseKeyBuilder} used to access the store
   * @param timeout Aquisition timeout
   * @param timeUnit Aquisition timeout units
   * @throws TimeoutException if a timeout occurred while acquiring a database connection
   * @throws StoreException if a database or table operation failed
   */
  public EncryptedStore(DatabaseKeyBuilder builder, long timeout, TimeUnit timeUnit)
      throws TimeoutException, StoreException {
    // Unlike the other constructor, a timeout is rethrown unchanged so callers can tell it apart,
    // and SQL or crypto failures are wrapped without logging.
    try {
      var databaseName = builder.buildKey();
      this.cache = (ConcurrentHashMap) caches.computeIfAbsent(databaseName, k -> new ConcurrentHashMap());
      this.cipher = new KeyedCipher();
      this.runner = new TransactionRunner(SqliteRegistry.acquireWithTimeout(databaseName, timeout, timeUnit));
      this.summaryStore = new SummaryTableStore(runner);
      this.captureDao = new CaptureDao(runner);
      this.actionStore = new ActionTableStore(runner);
      this.collectionDao = new CollectionMappingDao((runner));
      // Ensure the collections table exists
      this.runner.run(collectionDao::createTable);
    } catch (TimeoutException e) {
      Logger.error(e);
      throw e;
    } catch (SQLException | CryptoException e) {
      throw new StoreException(e);
    }
  }

  /**
   * Lists the capture records of the successful actions
   *
   * @param collectionName Collection name
   * @return List of capture records
   * @throws StoreException if the list operation failed
   */
  @Transactional
  public List listSuccessfulActions(String collectionName) throws StoreException {

    // Returns an empty list when the collection is unknown or has no summary table, rather than
    // failing.
    try {
      TransactionBlock b =
          () -> {
            var list = new ArrayList<CaptureRecord>();
            var sumId = findCollectionSummaryId(collectionName);
            if (sumId.isPresent()) {
              var collectionSummaryId = sumId.get();
              if (summaryStore.listTableNames().contains(collectionSummaryId)) {
                var summaries = (List<CaptureRecord>) summaryStore.listSummaries(collectionSummaryId);
                for (var summary : summaries) {
                  if ("success".equals(summary.getLabel())) {
                    list.add(summary);
                  }
                }
              }
            }
            return list;
          };

      return (List) runner.call(b);
    } catch (Exception e) {
      Logger.error(e);
      throw new StoreException(e);
    }
  }

  /**
   * Finds an update action
   *
   * @param collectionName Collection name
   * @param documentId Document id
   * @param actionKind Update action identifier
   * @return Update data provided the encryption key is valid
   * @throws StoreException if find operation or decryption failed
   */
  @Transactional
  public Optional<UpdateData> findUpdate(
      String collectionName, String documentId, NanoTimeId actionKind) throws StoreException {
    try {

      // Looks up by a digest of the UTF-8 id, so the same cipher keys must be in use as when the
      // rows were written.
      var dkey = cipher.hmac(documentId.getBytes(StandardCharsets.UTF_8));
      TransactionBlock b =
          () -> {
            // An unknown collection fails the call instead of returning empty.
            var collectionId = findCollectionName(collectionName)
                .orElseThrow(() -> new RuntimeException("No collection id for collection name: " + collectionName));
            var found = actionStore.findByActionAndDocument(collectionId, dkey, actionKind);
            return found;
          };

      var found = (Optional) runner.call(b);
      // Decryption runs after the transaction, and its CryptoException is rethrown through the
      // wrapping and ends up as a StoreException.
      return found.map(ThrowingFunction.toFunction((v) -> toUpdateData((UpdateBlobData) v)));
    } catch (Exception e) {
      Logger.error(e);
      throw new StoreException(e);
    }
  }

  /**
   * Opens a cursor over all deletion actions on this collection
   *
   * @param collectionName Collection name
   * @param inclusiveSince Latest action kind
   * @return {@link DbCursor} over the deletion actions
   * @throws StoreException if opening the cursor failed
   */
  @Transactional
  public DbCursor openCursor(String collectionName, NanoTimeId inclusiveSince)
      throws StoreException {
    try {
      // Checked up front because the cursor is opened outside a transaction block.
      runner.checkConnection();

      var collectionId = findCollectionName(collectionName)
          .orElseThrow(() -> new RuntimeException("No collection id for collection name: " + collectionName));
      DbSimpleCursor cursor = captureDao.openActionCursor(collectionId, inclusiveSince);
      // The cursor keeps a reference to this store.
      return new CaptureCursor(this, cursor);
    } catch (Exception e) {
      Logger.error(e);
      throw new StoreException(e);
    }
  }

  /**
   * Opens a cursor over all actions on this collection. Same as opening a cursor with a limit of
   * {@code -1}.
   *
   * @param collectionName Collection name
   * @param inclusiveSince Latest action kind
   * @return {@link DbCheckedCursor} over update actions
   * @throws StoreException if opening the cursor failed
   */
  @Transactional
  public DbCheckedCursor openCheckedCursor(String collectionName, NanoTimeId inclusiveSince)
      throws StoreException {
    return openCheckedCursor(collectionName, inclusiveSince, -1);
  }

  /**
   * Opens a checked cursor over all actions on this collection
   *
   * @param collectionName Collection name
   * @param inclusiveSince Latest action kind
   * @param limit Batch size
   * @return {@link DbCheckedCursor} over update actions
   * @throws StoreException if opening the cursor failed
   */
  @Transactional
  public DbCheckedCursor openCheckedCursor(String collectionName, NanoTimeId inclusiveSince, int limit)
      throws StoreException {
    try {
      runner.checkConnection();

      var collectionId = findCollectionName(collectionName)
          .orElseThrow(() -> new RuntimeException("No collection id for collection name: " + collectionName));

      DbBatchCursor cursor;
      // Zero or negative limits mean unlimited; the one-argument overload passes -1.
      if (limit > 0) {
        cursor = actionStore.findByActionLimited(collectionId, inclusiveSince, limit);
      } else {
        cursor = actionStore.findByAction(collectionId, inclusiveSince);
      }
      return new ActionCursor(this, cursor);
    } catch (Exception e) {
      Logger.error(e);
      throw new StoreException(e);
    }
  }

  /**
   * Finds a delete action
   *
   * @param collectionName Collection name
   * @param documentId Document id
   * @param actionKind Delete action identifier
   * @return Deletion data provided the encryption key is valid
   * @throws StoreException if find operation or decryption failed
   */
  @Transactional
  public Optional<DeletionData> findDeletion(
      String collectionName, String documentId, NanoTimeId actionKind) throws StoreException {
    try {

      // UTF-8, as hashChars encodes the id when the deletion is stored.
      var dkey = cipher.hmac(documentId.getBytes(StandardCharsets.UTF_8));
      TransactionBlock b =
          () -> {
            var collectionId = findCollectionName(collectionName)
                    .orElseThrow(() -> new RuntimeException("No collection id for collection name: " + collectionName));
            var found = captureDao.findByDocument(collectionId, dkey, actionKind);
            return found;
          };

      var found = (Optional) runner.call(b);
      return found.map(ThrowingFunction.toFunction((v) -> toDeletionData((DeletionPayload) v)));
    } catch (Exception e) {
      Logger.error(e);
      throw new StoreException(e);
    }
  }

  /**
   * Lists the deletions of the collection
   *
   * @param collectionName Collection name
   * @param inclusiveSince Latest action kind
   * @param limit Batch count limit
   * @return List of deletion data provided the encryption key is valid
   * @throws StoreException if find operation or decryption failed
   */
  @Transactional
  public List listDeletions(String collectionName, NanoTimeId inclusiveSince, int limit)
      throws StoreException {

    try {
      // Only the read runs in the transaction; every payload is decrypted afterward, and one bad
      // entry fails the whole list.
      var deletions = (List<DeletionPayload>) runner.call(() -> {
        var collectionId = findCollectionName(collectionName)
                .orElseThrow(() -> new RuntimeException("No collection id for collection name: " + collectionName));
        return captureDao.findActions(collectionId, inclusiveSince, limit);
      });
      var datas = new ArrayList(deletions.size());
      for (var deletion : deletions) {
        datas.add(toDeletionData(deletion));
      }
      return datas;
    } catch (Exception e) {
      Logger.error(e);
      throw new StoreException(e);
    }
  }

  /**
   * Creates a deletion action table
   *
   * @param collectionName Collection name
   * @throws StoreException if table creation failed
   */
  @Transactional
  public void createActionTable(String collectionName) throws StoreException {
    try {

      runner.run(() -> {
        var collectionId = findCollectionName(collectionName)
                .orElseThrow(() -> new RuntimeException("No collection id for collection name: " + collectionName));
        captureDao.createActionTable(collectionId);
      });
    } catch (Exception e) {
      Logger.error(e);
      throw new StoreException(e);
    }
  }

  /**
   * Creates a table for collection metadata
   *
   * @param collectionName Collection name
   * @throws StoreException if table creation failed
   */
  @Transactional
  public void createSummaryTable(String collectionName) throws StoreException {
    try {
      runner.run(() -> {
        var collectionSummaryId = findCollectionSummaryId(collectionName)
                .orElseThrow(() -> new RuntimeException("No collection id for collection name: " + collectionName));
        summaryStore.createTable(collectionSummaryId);
      });
    } catch (Exception e) {
      Logger.error(e);
      throw new StoreException(e);
    }
  }

  /**
   * Inserts the collection summary
   *
   * @param collectionName Collection name
   * @param summary Collection metadata
   * @throws StoreException if collection does not exist or insert failed
   */
  @Transactional
  public void insertSummary(String collectionName, CaptureRecord summary) throws StoreException {
    try {
      runner.run(() -> {
        var collectionSummaryId = findCollectionSummaryId(collectionName)
                .orElseThrow(() -> new RuntimeException("No collection id for collection name: " + collectionName));
        summaryStore.insertIfAbsent(collectionSummaryId, summary);
      });
    } catch (Exception e) {
      Logger.error(e);
      throw new StoreException(e);
    }
  }

  /**
   * Records how an action ended: the summary its capture wrote takes the status, keeping the
   * captured count and size; an action with no summary yet gets this one.
   */
  public void save(String collectionName, CaptureRecord summary) throws StoreException {
    try {
      runner.run(() -> {
        var collectionSummaryId = findCollectionSummaryId(collectionName)
                .orElseThrow(() -> new RuntimeException("No collection id for collection name: " + collectionName));
        var captured = summaryStore.listSummaries(collectionSummaryId).stream()
                .filter(r -> r.getActionKind().getNanoTime() == summary.getActionKind().getNanoTime()).findFirst();
        if (captured.isPresent()) {
          summaryStore.updateSummary(collectionSummaryId, new CaptureRecord(summary.getActionKind(), captured.get().getCaptureTime(),
                  captured.get().getCount(), captured.get().getTotalLength(), summary.getChangeLocator(), summary.getLabel()));
        } else {
          summaryStore.insertIfAbsent(collectionSummaryId, summary);
        }
      });
    } catch (Exception e) {
      Logger.error(e);
      throw new StoreException(e);
    }
  }

  /**
   * Inserts the delete actions.
   *
   * @param collectionName Collection name
   * @param datas List of delete actions
   * @return Count of inserted rows
   * @throws StoreException if collection does not exist or insert failed
   */
  @Transactional
  public int insertActions(String collectionName, List<DeletionData> datas)
      throws StoreException {
    // Encryption runs before the transaction, so a failure here is thrown directly and never
    // wrapped as StoreException.
    var payloads = datas.stream().map(this::toDeletionPayload).toList();
    try {

      var count = (Integer)
          this.runner.call(() -> {
            var collectionId = findCollectionName(collectionName)
                    .orElseThrow(() -> new RuntimeException("No collection id for collection name: " + collectionName));
            return captureDao.insertActions(collectionId, payloads).length;
          });

      return count;
    } catch (Exception e) {
      Logger.error(e);
      throw new StoreException(e);
    }
  }

  /**
   * Inserts update actions, creating the update action table first.
   *
   * @param collectionName Collection name
   * @param updateDatas List of update actions
   * @return Count of inserted rows
   * @throws StoreException if collection does not exist or insert failed
   */
  @Transactional
  public int replaceActions(String collectionName, List<UpdateData> updateDatas)
      throws StoreException {
    // Encrypted before the transaction; table creation and inserts then run together in one block.
    var blobs = updateDatas.stream().map(this::toUpdateBlobData).toList();
    try {

      var count = (Integer)
          this.runner.call(() -> {
            var collectionId = findCollectionName(collectionName)
                    .orElseThrow(() -> new RuntimeException("No collection id for collection name: " + collectionName));
            // Runs on every call, so the action table is created as needed before inserting.
            this.actionStore.createTable(collectionId);
            return actionStore.insertActions(collectionId, blobs);
          });

      return count;
    } catch (Exception e) {
      Logger.error(e);
      throw new StoreException(e);
    }
  }

  /**
   * Updates the collection metadata
   *
   * @param collectionName Collection name
   * @param summary Collection metadata
   * @return Count of updated rows
   * @throws StoreException if collection does not exist or update failed
   */
  @Transactional
  public int updateSummary(String collectionName, CaptureRecord summary) throws StoreException {
    try {

      var count = (Integer) runner.call(() -> {
        var collectionSummaryId = findCollectionSummaryId(collectionName)
                .orElseThrow(() -> new RuntimeException("No collection id for collection name: " + collectionName));
        return summaryStore.updateSummary(collectionSummaryId, summary);
      });

      return count;
    } catch (Exception e) {
      Logger.error(e);
      throw new StoreException(e);
    }
  }

  /**
   * Delete the action. Also deletes associated collection metadata.
   *
   * @param collectionName Collection name
   * @param actionKind Action identifier
   * @throws StoreException if collection does not exist or delete failed
   */
  @Transactional
  public void deleteAction(String collectionName, NanoTimeId actionKind) throws StoreException {
    try {

      // Both lookups must succeed before any delete, and the three deletes share one transaction.
      this.runner.run(() -> {
        var collectionSummaryId = findCollectionSummaryId(collectionName)
                .orElseThrow(() -> new RuntimeException("No collection id for collection name: " + collectionName));
        var collectionId = findCollectionName(collectionName)
                .orElseThrow(() -> new RuntimeException("No collection id for collection name: " + collectionName));
        captureDao.deleteAction(collectionId, actionKind);
        actionStore.deleteByAction(collectionId, actionKind);
        summaryStore.deleteByAction(collectionSummaryId, actionKind);
      });
    } catch (Exception e) {
      Logger.error(e);
      throw new StoreException(e);
    }
  }

  /**
   * Ensures the specified collection name exists in the mapping to all other collection tables
   *
   * @param collectionName Collection name
   * @throws StoreException if mapping insertion failed
   */
  @Transactional
  public void ensureCollection(String collectionName) throws StoreException {
    try {
      // The hex digest is the stored name, so the mapping table never holds the plain collection
      // name.
      var collectionNameKey = cipher.hmacMd5Hex(collectionName);
      this.runner.run(() -> {
        var keyRecord = collectionDao.findByName(collectionNameKey);
        // Adding only when absent makes repeat calls harmless.
        if (keyRecord.isEmpty()) {
          collectionDao.addCollection(collectionNameKey);
        }
      });
    } catch (Exception e) {
      Logger.error(e);
      throw new StoreException(e);
    }
  }

  /**
   * Drops all collection tables and mappings
   *
   * @param collectionName Collection name
   * @throws StoreException if drops failed
   */
  @Transactional
  public void dropCollection(String collectionName) throws StoreException {
    try {
      this.runner.run(() -> {

        // Each lookup may be empty, and removal skips whatever is missing, so dropping a partly
        // created collection still works.
        if (collectionDao.mappingTableExists()) {
          // Try to remove the table, it may not exist
          var collectionSummaryId = findCollectionSummaryId(collectionName);
          if (collectionSummaryId.isPresent()) {
            summaryStore.dropTable(collectionSummaryId.get());
          }

          // Try to remove the table, it may not exist
          var collectionId = findCollectionName(collectionName);
          if (collectionId.isPresent()) {
            captureDao.dropTable(collectionId.get());
          }

          // Try to remove the name, it may not exist
          var collectionNameKey = findCollectionId(collectionName);
          if (collectionNameKey.isPresent()) {
            collectionDao.deleteByName(collectionNameKey.get());
          }
          // the dropped tables' names must not be found again
          cache.remove(cipher.hmacMd5Hex(collectionName));
        }
      });
    } catch (Exception e) {
      Logger.error(e);
      throw new StoreException(e);
    }
  }

  /**
   * Rename the collection by re-mapping the name ids. The collection ids and collection tables are
   * unaffected by this operation
   *
   * @param oldName Old collection name
   * @param newName New collection name
   * @return True if the collection was renamed; false otherwise
   * @throws StoreException if re-mapping failed
   */
  @Transactional
  public boolean renameCollection(String oldName, String newName) throws StoreException {
    try {
      var oldNameKey = cipher.hmacMd5Hex(oldName);
      var newNameKey = cipher.hmacMd5Hex(newName);

      boolean updated = (Boolean) this.runner.call(() -> {
        if (collectionDao.mappingTableExists()) {
          var updateCount = collectionDao.renameCollection(oldNameKey, newNameKey);
          // Renamed only when exactly one mapping row changed; no mapping table or no match gives
          // false.
          return updateCount == 1;
        } else {
          return false;
        }
      });

      if (updated) {
        // Clear the entry from cache
        cache.remove(oldNameKey);
      }
      return updated;
    } catch (Exception e) {
      Logger.error(e);
      throw new StoreException(e);
    }
  }

  /**
   * Finds the collection id for the collection name
   *
   * @param collectionName Collection name
   * @return Collection id if the collection exists; empty otherwise
   * @throws SQLException if find operation failed
   */
  private Optional<String> findCollectionId(String collectionName) throws SQLException {
    return findKey(collectionName).map(k -> k.getCollectionId());
  }

  /**
   * Finds the collection name for the collection name
   *
   * @param collectionName Collection name
   * @return collection name associated with the collection name if the collection exists; empty
   *     otherwise
   * @throws SQLException if find operation failed
   */
  private Optional<String> findCollectionName(String collectionName) throws SQLException {
    return findKey(collectionName).map(k -> k.getCollectionName());
  }

  /**
   * Finds the collection summary id for the collection name
   *
   * @param collectionName Collection name
   * @return Collection summary id if the collection exists; empty otherwise
   * @throws SQLException if find operation failed
   */
  private Optional<String> findCollectionSummaryId(String collectionName)
      throws SQLException {
    return findKey(collectionName).map(k -> k.getCollectionSummaryId());
  }

  /**
   * Finds the collection key for the collection name and cache the result
   *
   * @param collectionName Collection name
   * @return Collection key if the collection exists; empty otherwise
   * @throws SQLException if find operation failed
   */
  private Optional<CollectionKey> findKey(String collectionName) throws SQLException {
    // HMAC of the collection name serves as the lookup key
    var collectionNameKey = cipher.hmacMd5Hex(collectionName);

    // Only hits are cached; a missing collection queries the database each time.
    if (cache.containsKey(collectionNameKey)) {
      return Optional.of((CollectionKey) cache.get(collectionNameKey));
    } else {
      // Find key, if it exists; otherwise, return empty
      var keyResults = collectionDao.findByName(collectionNameKey);
      if (keyResults.isEmpty()) {
        return Optional.empty();
      }
      final var dbKey = (CollectionKey) keyResults.get();
      cache.put(collectionNameKey, dbKey);
      return Optional.of(dbKey);
    }
  }

  /**
   * Transforms a {@link DeletionData} into a {@link DeletionPayload} by encrypting document id and
   * data
   *
   * @param entry Deletion data plaintext
   * @return Deletion payload with document id and data encrypted
   */
  private DeletionPayload toDeletionPayload(DeletionData entry) {
    var actionKind = entry.getActionKind();
    var captureTime = entry.getCaptureTime();
    // The document id is encrypted as characters, so toDeletionData reads it back with
    // decryptToString.
    var encryptedDocumentId = cipher.hashChars(entry.getDocumentId().toCharArray());
    var encryptedData = cipher.hmac(entry.getData());
    return new DeletionPayload(actionKind, encryptedDocumentId, captureTime, encryptedData);
  }

  /**
   * Transforms an {@link DeletionPayload} into an {@link DeletionData} by decrypting document id and
   * data
   *
   * @param entry Deletion payload with document id and data encrypted
   * @return Deletion data plaintext
   * @throws CryptoException if either the document id and/or data cannot be decrypted
   */
  DeletionData toDeletionData(DeletionPayload entry) throws CryptoException {
    var actionKind = entry.getActionKind();
    var captureTime = entry.getCaptureTime();
    var documentId = cipher.decryptToString(entry.getDocumentId());
    var data = cipher.decrypt(entry.getData());
    return new DeletionData(actionKind, documentId, captureTime, data);
  }

  /**
   * Transforms an {@link UpdateData} into an {@link UpdateBlobData} by encrypting the updated items
   * and document id
   *
   * @param entry Update data plaintext
   * @return Update blob with updated items, document and collection information encrypted
   */
  private UpdateBlobData toUpdateBlobData(UpdateData entry) {
    var actionKind = entry.getActionKind();
    var captureStart = entry.getCaptureTime();
    // Items are turned into UTF-8 JSON before encryption, and toUpdateData parses them back from
    // the decrypted string.
    var updatedItemsBytes = UpdateData.toJson(entry.getItems()).getBytes(StandardCharsets.UTF_8);
    var encryptedUpdatedItems = cipher.hmac(updatedItemsBytes);
    var encryptedDocumentKey =
        cipher.hashChars(entry.getCollectionRef().getId().toString().toCharArray());
    var encryptedUpdateId = cipher.hashChars(entry.getCollectionRef().toKeyString().toCharArray());
    return new UpdateBlobData(
        encryptedDocumentKey, encryptedUpdateId, actionKind, captureStart, encryptedUpdatedItems);
  }

  /**
   * Transforms an {@link UpdateBlobData} into an {@link UpdateData} by decrypting the updated items
   * and document id
   *
   * @param update Update blob with updated items, document and collection information encrypted
   * @return Update data plaintext
   * @throws CryptoException if the items or document information could not be decrypted
   */
  UpdateData toUpdateData(UpdateBlobData update) throws CryptoException {
    var actionKind = update.getActionKind();
    var captureStart = update.getCaptureTime();
    var encryptedUpdatedItems = update.getPayload();
    var updatedItems = cipher.decryptToString(encryptedUpdatedItems);
    // The after data holds the encrypted collection reference id, parsed back here into a
    // DocumentId.
    var collectionId = cipher.decryptToString(update.getAfterData());
    var items = UpdateData.parseItems(updatedItems);
    return new UpdateData(DocumentId.parse(collectionId), actionKind, captureStart, items);
  }
}
