package t3.utils.crypto;

/**
 * Where the key that encrypts stored secrets comes from: the key store the application creates
 * for the user, or one protected by a password the user chose.
 */
public enum KeyStoreType {
    DefaultKeyStore,
    PasswordProtected
}
