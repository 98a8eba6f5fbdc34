package t3.utils.crypto;

/**
 * What {@link CryptoProvider#decrypt(CipherParams)} decrypts: the encrypted data (IV first) and
 * the key pair it was encrypted under.
 */
public final class CipherParams extends KeyedParams<CipherParams>
{
}
