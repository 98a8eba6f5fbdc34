package t3.utils.crypto;

/**
 * What {@link CryptoProvider#encrypt(HmacParams)} encrypts: the data and the key pair it is
 * encrypted under.
 */
public final class HmacParams extends KeyedParams<HmacParams>
{
}
