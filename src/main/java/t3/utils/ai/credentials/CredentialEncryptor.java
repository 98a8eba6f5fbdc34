package t3.utils.ai.credentials;

import java.security.SecureRandom;

import t3.veltavio.connection.SqlConnection;
import app.utils.connman.Connection3;
import t3.utils.crypto.CryptoProvider;
import t3.utils.ssh.SshConfig;

/**
 * Single shared instance. Every method except reencrypt goes through CryptoProvider.getDefault();
 * reencrypt takes both providers explicitly.
 */
public class CredentialEncryptor {


    private static CredentialEncryptor instance = new CredentialEncryptor();

    private CredentialEncryptor() { }

    public static CredentialEncryptor getInstance() {
        return instance;
    }

    public SecretHolder wrapPlain(char[] plain) {
        return new SecretHolder(plain, true);
    }

    /**
     * Encrypt all secrets (password, ssh passphrase, ssh password)
     * contained in conn.
     *
     * @param conn connection object.
     */
    public void encryptConnectionSecrets(Connection3 conn) {

        // A MongoDB connection keeps its secrets as characters, which ConnectionStore encrypts
        // when it saves them. Each one goes once through encryption under the provider in use, so
        // a provider that cannot encrypt fails here, before the connection is saved.

        // db password
        conn.setPassword(encrypt(conn.getPassword()));

        // ssh passphrase
        conn.setSshPassphrase(encrypt(conn.getSshPassphrase()));

        // ssh password
        conn.setSshPassword(encrypt(conn.getSshPassword()));
    }

    /** The characters after encryption under the provider in use and back; empty stays empty. */
    private char[] encrypt(char[] plain) {
        SecretHolder holder = new SecretHolder(plain);
        return holder.getEncrypted().length == 0 ? new char[0] : decrypt(holder);
    }

    public void encryptNosqlSecrets(SqlConnection connection) {

        connection.setPassword(encrypt(connection.getPassword()));

        SshConfig sshConfig = connection.getSshConfig();

        if (sshConfig != null) {

            // ssh password
            SecretHolder password = sshConfig.getPasswordSecret();

            if (password != null) {

                sshConfig.setPasswordSecret(encrypt(password));
            }

            // ssh passphrase
            SecretHolder passphrase = sshConfig.getPassphraseSecret();

            if (passphrase != null) {

                sshConfig.setPassphraseSecret(encrypt(passphrase));
            }
        }
    }

    /**
     * Decrypts with the holder's own IV and encrypts again with the default provider. An existing
     * IV is kept; only a null or empty IV is replaced by 16 fresh random bytes.
     */
    public SecretHolder encrypt(SecretHolder holder) {

        byte[] iv = holder.getIv();

        char[] cont = CryptoProvider.getDefault().decrypt(holder.getEncrypted(), iv);

        // This must come after the decrypt above, which needs the original IV.
        if (iv == null || iv.length == 0) {

            iv = new byte[16];
            (new SecureRandom()).nextBytes(iv);
        }

        byte[] encrypted = CryptoProvider.getDefault().encrypt(cont, iv);

        return new SecretHolder(encrypted, iv);
    }

    /**
     * Moves a secret from one provider to another. Null stays null. An empty ciphertext becomes an
     * empty holder under after, without calling before.decrypt.
     */
    public static SecretHolder reencrypt(SecretHolder holder, CryptoProvider before, CryptoProvider after) {

        if (holder == null) {

            return null;
        }
        byte[] encrypted = holder.getEncrypted();

        if (encrypted.length == 0) {

            return new SecretHolder("".toCharArray(), after, false);

        } else {

            char[] decrypted = before.decrypt(encrypted, holder.getIv());

            return new SecretHolder(decrypted, after, true);
        }
    }

    public char[] decrypt(SecretHolder holder) {

        char[] decrypted = CryptoProvider.getDefault().decrypt(holder.getEncrypted(), holder.getIv());

        return decrypted;
    }
}
