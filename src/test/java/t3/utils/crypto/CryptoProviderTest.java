package t3.utils.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.EnumSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.AppPaths;

/**
 * Stored secrets (connection passwords, keys of the local stores) are encrypted under a key kept in
 * the settings directory: they read back only with the same keys, and the key file is created once
 * and readable by its owner only.
 */
class CryptoProviderTest {

    @TempDir
    Path dir;

    @AfterEach
    void clearSetting() {
        System.clearProperty(AppPaths.SETTINGS_DIR_PROPERTY);
    }

    private static CryptoProvider provider() {
        byte[] kek = new byte[32];
        Arrays.fill(kek, (byte) 7);
        return new CryptoProvider(kek, KeyStoreType.DefaultKeyStore, EncryptionAlgorithm.AES_GCM);
    }

    @Test
    void dataUnderAKeyPairReadsBackOnlyWithThatPair() throws Exception {
        CryptoProvider cp = provider();
        byte[] key = cp.generateEncryptionKey();
        byte[] mac = cp.generateMacKey();
        byte[] plain = "connection password".getBytes();

        byte[] encrypted = cp.encrypt(new HmacParams().withData(plain).withKey(key).withMacKey(mac));
        assertFalse(new String(encrypted).contains("connection password"));
        // Equal data encrypts equally (the keyed stores look records up by encrypted id); other data does not.
        assertArrayEquals(encrypted, cp.encrypt(new HmacParams().withData(plain).withKey(key).withMacKey(mac)));
        assertFalse(Arrays.equals(encrypted, cp.encrypt(new HmacParams().withData("other".getBytes()).withKey(key).withMacKey(mac))));

        assertArrayEquals(plain, cp.decrypt(new CipherParams().withData(encrypted).withKey(key).withMacKey(mac)));
        assertThrows(GeneralSecurityException.class,
                () -> cp.decrypt(new CipherParams().withData(encrypted).withKey(key).withMacKey(cp.generateMacKey())));
        encrypted[encrypted.length - 1] ^= 1;
        assertThrows(GeneralSecurityException.class,
                () -> cp.decrypt(new CipherParams().withData(encrypted).withKey(key).withMacKey(mac)));
    }

    @Test
    void charactersRoundTripThroughUtf8() throws Exception {
        CryptoProvider cp = provider();
        byte[] key = cp.generateEncryptionKey();
        byte[] mac = cp.generateMacKey();
        byte[] encrypted = cp.encryptChars("pässwörd€".toCharArray(), key, mac);
        byte[] raw = cp.decrypt(new CipherParams().withData(encrypted).withKey(key).withMacKey(mac));
        assertEquals("pässwörd€", new String(cp.toChars(raw)));
    }

    @Test
    void secretsUnderTheKeyEncryptionKey() {
        CryptoProvider cp = provider();
        byte[] iv = new byte[12];
        iv[0] = 1;
        byte[] encrypted = cp.encrypt("secret".toCharArray(), iv);
        assertEquals("secret", new String(cp.decrypt(encrypted, iv)));
        byte[] otherKek = new byte[32];
        CryptoProvider other = new CryptoProvider(otherKek, KeyStoreType.DefaultKeyStore, EncryptionAlgorithm.AES_GCM);
        assertThrows(IllegalStateException.class, () -> other.decrypt(encrypted, iv));
    }

    @Test
    void keyFileIsCreatedOnceAndPrivate() throws Exception {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, dir.toString());
        CryptoProvider first = CryptoProvider.openDefault();
        CryptoProvider second = CryptoProvider.openDefault();
        assertArrayEquals(first.getKeyEncryptionKey(), second.getKeyEncryptionKey());
        assertEquals(32, first.getKeyEncryptionKey().length);

        Path keyFile = dir.resolve(CryptoProvider.KEY_FILE);
        assertTrue(Files.exists(keyFile));
        if (keyFile.getFileSystem().supportedFileAttributeViews().contains("posix")) {
            assertEquals(EnumSet.of(PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE),
                    Files.getPosixFilePermissions(keyFile));
        }

        Files.write(keyFile, new byte[5]);
        assertThrows(IllegalStateException.class, CryptoProvider::openDefault);
    }
}
