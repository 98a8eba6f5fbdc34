package t3.utils.crypto;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.pmw.tinylog.Logger;

import t3.utils.AppPaths;

/**
 * Encrypts the secrets the application stores: connection passwords, API keys, proxy passwords
 * and the keys of the local stores. Everything is encrypted under the key encryption key, which
 * the default key store keeps in a file of the settings directory that only the user may read.
 * A new installation uses AES-GCM; settings of older versions may still use AES-CBC until the
 * user agrees to move on.
 */
public class CryptoProvider
{
	/** The file of the default key store in the settings directory. */
	static final String KEY_FILE = "credentials.key";

	private static final int KEY_BYTES = 32;
	private static final int GCM_IV_BYTES = 12;
	private static final int GCM_TAG_BITS = 128;

	private static volatile CryptoProvider current;

	private final byte[] keyEncryptionKey;
	private final KeyStoreType keyStoreType;
	private final EncryptionAlgorithm algorithm;
	private final SecureRandom random = new SecureRandom();

	public CryptoProvider(byte[] keyEncryptionKey, KeyStoreType keyStoreType, EncryptionAlgorithm algorithm)
	{
		this.keyEncryptionKey = keyEncryptionKey.clone();
		this.keyStoreType = keyStoreType;
		this.algorithm = algorithm;
	}

	// =================================================
	// == The provider in use
	// =================================================

	/**
	 * The provider in use; the first call opens the default key store.
	 */
	public static CryptoProvider getCurrent()
	{
		if (current == null)
		{
			synchronized (CryptoProvider.class)
			{
				if (current == null)
				{
					current = openDefault();
				}
			}
		}
		return current;
	}

	/** Same as {@link #getCurrent()}. */
	public static CryptoProvider getInstance()
	{
		return getCurrent();
	}

	/** Same as {@link #getCurrent()}. */
	public static CryptoProvider getDefault()
	{
		return getCurrent();
	}

	/**
	 * Makes another provider the one in use, e.g. while secrets are moved from one key to
	 * another.
	 */
	public static synchronized void setCurrent(CryptoProvider provider)
	{
		current = provider;
	}

	/**
	 * The provider of the default key store, whose key is created on first use.
	 *
	 * @throws IllegalStateException when there is no settings directory or the key file cannot be
	 * read or written
	 */
	static CryptoProvider openDefault()
	{
		Path file = AppPaths.getSettingsFile(KEY_FILE);
		if (file == null)
		{
			throw new IllegalStateException("No settings directory for the key store");
		}
		try
		{
			byte[] key;
			if (Files.exists(file))
			{
				key = Files.readAllBytes(file);
			}
			else
			{
				key = new byte[KEY_BYTES];
				new SecureRandom().nextBytes(key);
				Files.write(file, key);
				try
				{
					Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("rw-------"));
				}
				catch (UnsupportedOperationException e)
				{
					Logger.debug("The file system of {0} has no POSIX permissions", file);
				}
			}
			if (key.length != KEY_BYTES)
			{
				throw new IllegalStateException("The key store " + file + " is damaged");
			}
			return new CryptoProvider(key, KeyStoreType.DefaultKeyStore, EncryptionAlgorithm.AES_GCM);
		}
		catch (IOException e)
		{
			throw new IllegalStateException("Cannot open the key store " + file, e);
		}
	}

	public KeyStoreType getKeyStoreType()
	{
		return keyStoreType;
	}

	public EncryptionAlgorithm getAlgorithm()
	{
		return algorithm;
	}

	public byte[] getKeyEncryptionKey()
	{
		return keyEncryptionKey.clone();
	}

	public byte[] generateMacKey()
	{
		return randomBytes(KEY_BYTES);
	}

	public byte[] generateEncryptionKey()
	{
		return randomBytes(KEY_BYTES);
	}

	private byte[] randomBytes(int count)
	{
		byte[] bytes = new byte[count];
		random.nextBytes(bytes);
		return bytes;
	}

	// =================================================
	// == Secrets under the key encryption key
	// =================================================

	/**
	 * Encrypts text under the key encryption key with the given initialisation vector.
	 */
	public byte[] encrypt(char[] secret, byte[] iv)
	{
		byte[] plain = toBytes(secret);
		try
		{
			return cipher(Cipher.ENCRYPT_MODE, keyEncryptionKey, iv).doFinal(plain);
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException("Encryption failed", e);
		}
		finally
		{
			Arrays.fill(plain, (byte) 0);
		}
	}

	/**
	 * The inverse of {@link #encrypt(char[], byte[])}.
	 *
	 * @throws IllegalStateException when the data was not encrypted under this key
	 */
	public char[] decrypt(byte[] encrypted, byte[] iv)
	{
		try
		{
			byte[] plain = cipher(Cipher.DECRYPT_MODE, keyEncryptionKey, iv).doFinal(encrypted);
			try
			{
				return toChars(plain);
			}
			finally
			{
				Arrays.fill(plain, (byte) 0);
			}
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException("Decryption failed", e);
		}
	}

	private Cipher cipher(int mode, byte[] key, byte[] iv) throws GeneralSecurityException
	{
		SecretKeySpec spec = new SecretKeySpec(key, "AES");
		Cipher cipher;
		if (algorithm == EncryptionAlgorithm.AES_CBC)
		{
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(mode, spec, new IvParameterSpec(Arrays.copyOf(iv, 16)));
		}
		else
		{
			cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(mode, spec, new GCMParameterSpec(GCM_TAG_BITS, iv));
		}
		return cipher;
	}

	// =================================================
	// == Data under a key pair (keyed stores)
	// =================================================

	/**
	 * Encrypts the data under the key pair: AES-GCM with a key derived from both keys, the IV
	 * written before the result. The IV is the HMAC of the data, so equal data encrypts equally:
	 * the keyed stores look records up by their encrypted ids.
	 */
	public byte[] encrypt(HmacParams params)
	{
		try
		{
			Mac ivMac = Mac.getInstance("HmacSHA256");
			ivMac.init(new SecretKeySpec(params.getMacKey(), "HmacSHA256"));
			byte[] iv = Arrays.copyOf(ivMac.doFinal(params.getData()), GCM_IV_BYTES);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(deriveKey(params.getKey(), params.getMacKey()), "AES"),
					new GCMParameterSpec(GCM_TAG_BITS, iv));
			byte[] encrypted = cipher.doFinal(params.getData());
			return ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array();
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException("Encryption failed", e);
		}
	}

	/**
	 * The inverse of {@link #encrypt(HmacParams)}.
	 *
	 * @throws GeneralSecurityException when the data was not encrypted under this key pair or was
	 * changed
	 */
	public byte[] decrypt(CipherParams params) throws GeneralSecurityException
	{
		byte[] data = params.getData();
		if (data.length < GCM_IV_BYTES)
		{
			throw new GeneralSecurityException("The encrypted data is too short");
		}
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(deriveKey(params.getKey(), params.getMacKey()), "AES"),
				new GCMParameterSpec(GCM_TAG_BITS, data, 0, GCM_IV_BYTES));
		return cipher.doFinal(data, GCM_IV_BYTES, data.length - GCM_IV_BYTES);
	}

	/** Text encrypted as by {@link #encrypt(HmacParams)}; {@link #toChars(byte[])} reads it back. */
	public byte[] encryptChars(char[] data, byte[] key, byte[] macKey)
	{
		byte[] plain = toBytes(data);
		try
		{
			return encrypt(new HmacParams().withData(plain).withKey(key).withMacKey(macKey));
		}
		finally
		{
			Arrays.fill(plain, (byte) 0);
		}
	}

	/** UTF-8 bytes as characters. */
	public char[] toChars(byte[] bytes)
	{
		CharBuffer chars = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(bytes));
		return Arrays.copyOf(chars.array(), chars.limit());
	}

	private static byte[] toBytes(char[] chars)
	{
		ByteBuffer bytes = StandardCharsets.UTF_8.encode(CharBuffer.wrap(chars));
		return Arrays.copyOf(bytes.array(), bytes.limit());
	}

	/**
	 * HMAC-SHA256 of the key under the MAC key: a 256-bit AES key that needs both keys.
	 */
	private static byte[] deriveKey(byte[] key, byte[] macKey) throws GeneralSecurityException
	{
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(macKey, "HmacSHA256"));
		return mac.doFinal(key);
	}
}
