package t3.utils.crypto;

/**
 * Data with the key pair (encryption key and MAC key) it is encrypted or decrypted under, built
 * with the with... calls, each of which returns the object itself.
 *
 * @param <T> the concrete kind, which the with... calls return
 */
public abstract class KeyedParams<T extends KeyedParams<T>>
{
	private byte[] data;
	private byte[] key;
	private byte[] macKey;

	@SuppressWarnings("unchecked")
	private T self()
	{
		return (T) this;
	}

	public T withData(byte[] data)
	{
		this.data = data;
		return self();
	}

	public T withKey(byte[] key)
	{
		this.key = key;
		return self();
	}

	public T withMacKey(byte[] macKey)
	{
		this.macKey = macKey;
		return self();
	}

	public byte[] getData()
	{
		return data;
	}

	public byte[] getKey()
	{
		return key;
	}

	public byte[] getMacKey()
	{
		return macKey;
	}
}
