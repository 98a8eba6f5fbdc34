package app.cache.secure;

import java.util.List;
import java.util.Optional;

import org.apache.commons.codec.digest.HmacUtils;
import org.pmw.tinylog.Logger;

import app.store.sqlite.KeyValueStore;
import app.changelog.BytePair;
import t3.store.sqlite.pool.SqliteRegistry;
import t3.core.store.tx.TransactionRunner;
import t3.utils.crypto.CipherParams;
import t3.utils.crypto.CryptoProvider;
import t3.utils.crypto.HmacParams;

/**
 * Specialized cipher for {@link EncryptedStore}
 *
 */
public class KeyedCipher {

  /**
   * The alias names both the pooled database acquired for the keys and the file name below, so
   * changing it leaves existing stored keys unreachable.
   */
  private static final String keyAlias = "c";
  // Database file
  /** Database file name associated with the keyed cipher */
  public static final String DB_FILE_NAME = keyAlias + ".db";
  // Mac and encryption key
  private final byte[] macKey;
  private final byte[] encryptionKey;

  /**
   * Constructor
   *
   * @throws CryptoException if key initialization fails
   */
  public KeyedCipher() throws CryptoException {
    // Keys are loaded or created once per instance, so every new KeyedCipher opens the key
    // database.
    var keys = initKeys();
    this.macKey = keys[0];
    this.encryptionKey = keys[1];
  }

  /**
   * Encrypts a message using the keyed cipher
   *
   * @param data Message
   * @return Encrypted bytes
   */
  public byte[] hmac(byte[] data) {
    // Both instance keys go into every call, so data written here can only be read back by a
    // cipher holding the same stored key pair.
    var hparams = new HmacParams().withData(data).withKey(encryptionKey).withMacKey(macKey);
    return CryptoProvider.getInstance().encrypt(hparams);
  }

  /**
   * Encrypts character data using the keyed cipher
   *
   * @param data Message encoded in chars
   * @return Encrypted bytes
   */
  public byte[] hashChars(char[] data) {
    return CryptoProvider.getInstance().encryptChars(data, encryptionKey, macKey);
  }

  /**
   * Decrypts the bytes. This operation is the inverse of the {@code hmac} operation.
   *
   * @param data Encrypted bytes
   * @return Decrypted bytes
   * @throws CryptoException if the operation failed
   */
  public byte[] decrypt(byte[] data) throws CryptoException {

    // Any provider failure, including a mismatched key or damaged input, reaches callers as a
    // CryptoException.
    try {
      var cparams = new CipherParams().withData(data).withKey(encryptionKey).withMacKey(macKey);
      return CryptoProvider.getInstance().decrypt(cparams);
    } catch (Exception e) {
      throw new CryptoException(e);
    }
  }

  /**
   * Decrypts the bytes to character data.
   *
   * @param data Encrypted bytes
   * @return Decrypted character data
   * @throws CryptoException if decryption failed.
   */
  public String decryptToString(byte[] data) throws CryptoException {
    // The bytes are converted through the provider's toChars before building the String, so this
    // pairs with hashChars rather than with hmac.
    try {
      var cparams = new CipherParams().withData(data).withKey(encryptionKey).withMacKey(macKey);
      var raw = CryptoProvider.getInstance().decrypt(cparams);
      var decrypted = CryptoProvider.getInstance().toChars(raw);
      return new String(decrypted);
    } catch (Exception e) {
      throw new CryptoException(e);
    }
  }

  /**
   * Creates a keyed HmacMd5 value
   *
   * @param data Message
   * @return Keyed HmacMd5 value encoded in hex
   */
  public String hmacMd5Hex(String data) {
    // The result depends only on the mac key and the input, so the same name always gives the same
    // hex string, which makes it usable as a lookup key.
    return new HmacUtils("HmacMD5", macKey).hmacHex(data);
  }

  /**
   * Gets the cipher keys. If the keys do not exist, they will be generated
   *
   * @return The cipher keys: the first key is the mac key; the second key is the encryption key.
   * @throws CryptoException if key extraction or key generation failed
   */
  private byte[][] initKeys() throws CryptoException {
    // Initialize key storage with key value store
    try {
      // The key table is created on first use, so the first construction also sets up storage.
      var runner = new TransactionRunner(SqliteRegistry.acquire(keyAlias));
      var keyStore = new KeyValueStore(runner);

      // Create the store if not exists
      runner.run(keyStore::createTable);
      // The stored pair holds the wrapped mac key in its before bytes and the encryption key in
      // its after bytes.
      var entry = (Optional<BytePair>) runner.call(keyStore::getEntry);

      // If present, decrypt the stored key with actual key encryption key
      if (entry.isPresent()) {
        var pair = entry.get();
        var encryptedKey = pair.getBeforeBytes();
        // The encryption key is stored as given; only the mac key is wrapped with the provider's
        // key encryption key.
        var encryptionKey = pair.getAfterBytes();
        var cparams =
            new CipherParams()
                .withData(encryptedKey)
                .withKey(encryptionKey)
                .withMacKey(CryptoProvider.getInstance().getKeyEncryptionKey());
        // This fails if the key encryption key differs from the one used at storage time, and the
        // constructor then throws.
        var macKey = CryptoProvider.getInstance().decrypt(cparams);
        return new byte[][] {macKey, encryptionKey};
      } else {
        // If absent, generate the keys, encrypt the mac key with actual key encryption key and store them
        var cp = CryptoProvider.getInstance();
        // The keys are generated and inserted in separate steps, so the pair exists only after the
        // insert succeeds.
        var macKey = cp.generateMacKey();
        var encryptionKey = cp.generateEncryptionKey();
        var hparams =
            new HmacParams().withData(macKey).withKey(encryptionKey).withMacKey(cp.getKeyEncryptionKey());
        var encryptedEncryptionKey = cp.encrypt(hparams);
        var entry2 = new BytePair(encryptedEncryptionKey, encryptionKey);
        // Insert happens only when no entry was read, so one pair per key database is the expected
        // state.
        runner.run(() -> keyStore.insertEntry(entry2));
        return new byte[][] {macKey, encryptionKey};
      }
    } catch (Exception e) {
      // Logged before wrapping so the cause is recorded even if callers discard it.
      Logger.error(e);
      throw new CryptoException(e);
    }
  }

  /**
   * Static utility method to change the key encryption key
   *
   * @param origCp Original crypto provider
   * @param newCp Crypto provider with the new key encryption key
   * @throws CryptoException if operation failed
   */
  public static void rekey(CryptoProvider origCp, CryptoProvider newCp) throws CryptoException {
    try {
      // Uses the same database alias as initKeys, so it rewraps the very entry that constructors
      // read.
      var runner = new TransactionRunner(SqliteRegistry.acquire(keyAlias));
      var keyStore = new KeyValueStore(runner);

      // Check if table exists
      var tableNames = (List<String>) runner.call(keyStore::listTableNames);
      // With no key table, keys were never created and there is nothing to rewrap, so this returns
      // quietly.
      if (!tableNames.contains("ektn")) {
        return;
      }

      // Reencrypt original encrypted key with new key encryption key
      var entry = (Optional<BytePair>) runner.call(keyStore::getEntry);
      if (entry.isPresent()) {
        var pair = entry.get();
        var encryptedKey = pair.getBeforeBytes();
        var encryptionKey = pair.getAfterBytes();
        var cparams =
            new CipherParams()
                .withData(encryptedKey)
                .withKey(encryptionKey)
                .withMacKey(origCp.getKeyEncryptionKey());
        // Unwraps with the old key encryption key, then wraps again with the new one; the
        // encryption key bytes stay the same.
        var macKey = origCp.decrypt(cparams);
        var hparams =
            new HmacParams().withData(macKey).withKey(encryptionKey).withMacKey(newCp.getKeyEncryptionKey());
        var newEncryptedKey = newCp.encrypt(hparams);
        var entry2 = new BytePair(newEncryptedKey, encryptionKey);
        runner.run(
            () -> {
              // Clearing and inserting run in one block, so the table is left holding just the
              // rewrapped pair.
              keyStore.clearTable();
              keyStore.insertEntry(entry2);
            });
      } else {
        // A table with no entry counts as a failure, unlike a missing table.
        throw new RuntimeException("No encryption key was found");
      }
    } catch (Exception e) {
      Logger.error(e);
      throw new CryptoException(e);
    }
  }
}
