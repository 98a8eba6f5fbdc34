package t3.utils.crypto;

/**
 * How stored passwords and task states are encrypted. AES_CBC is the scheme of older versions;
 * settings still on it are moved to AES_GCM at start-up, after the user agrees.
 */
public enum EncryptionAlgorithm {
    AES_CBC,
    AES_GCM
}
