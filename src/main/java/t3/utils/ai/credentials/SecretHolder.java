package t3.utils.ai.credentials;

import java.security.SecureRandom;
import java.util.Arrays;

import t3.utils.crypto.CryptoProvider;

/**
 * A stored secret (a proxy password, the password or passphrase of a SQL connection and its SSH
 * tunnel) kept only in its encrypted form: the ciphertext under the key encryption key and the
 * initialisation vector it was encrypted with, which is what the settings files hold. The plain
 * text is only made on request, with the provider in use at that moment
 * ({@link CryptoProvider#getDefault()}), so a holder read while the old key is in use can be moved
 * to a new key by {@link CredentialEncryptor#reencrypt}.
 *
 * <p>An empty secret has an empty ciphertext and IV and needs no key at all, so empty holders can
 * be made before the key store is opened.
 */
public class SecretHolder {

	private static final int IV_BYTES = 16;

	private final byte[] encrypted;
	private final byte[] iv;

	/** No secret. */
	public SecretHolder() {
		this(new byte[0], new byte[0]);
	}

	/** The stored form: ciphertext and IV as read from the settings. */
	public SecretHolder(byte[] encrypted, byte[] iv) {
		this.encrypted = encrypted == null ? new byte[0] : encrypted.clone();
		this.iv = iv == null ? new byte[0] : iv.clone();
	}

	/** Encrypts the characters under the provider in use; the caller keeps its array. */
	public SecretHolder(char[] secret) {
		this(secret, false);
	}

	/**
	 * Encrypts the characters under the provider in use.
	 *
	 * @param takeOwnership true when the array was made for this holder (a decrypted copy, a text
	 * field's fresh copy): it is wiped once encrypted
	 */
	public SecretHolder(char[] secret, boolean takeOwnership) {
		this(secret, null, takeOwnership);
	}

	/**
	 * Encrypts the characters under the given provider, with a fresh random IV. An empty or null
	 * secret gives an empty holder without touching the provider.
	 *
	 * @param provider the provider to encrypt under; null for the one in use
	 * @param takeOwnership true when the array may be wiped once encrypted
	 */
	public SecretHolder(char[] secret, CryptoProvider provider, boolean takeOwnership) {
		if (secret == null || secret.length == 0) {
			this.encrypted = new byte[0];
			this.iv = new byte[0];
			return;
		}
		try {
			this.iv = new byte[IV_BYTES];
			new SecureRandom().nextBytes(this.iv);
			this.encrypted = (provider != null ? provider : CryptoProvider.getDefault()).encrypt(secret, this.iv);
		} finally {
			if (takeOwnership) {
				Arrays.fill(secret, '\0');
			}
		}
	}

	/** The ciphertext (a copy); empty for no secret. */
	public byte[] getEncrypted() {
		return encrypted.clone();
	}

	/** Same as {@link #getEncrypted()}: the name the proxy settings store it under. */
	public byte[] getEncryptedPassword() {
		return getEncrypted();
	}

	/** The IV the ciphertext was made with (a copy); empty for no secret. */
	public byte[] getIv() {
		return iv.clone();
	}

	private boolean hasValue() {
		return encrypted.length > 0;
	}

	/**
	 * The secret as text, decrypted with the provider in use; empty for no secret.
	 *
	 * @throws IllegalStateException when the secret was not encrypted under the provider in use
	 */
	public String getPassword() {
		if (!hasValue()) {
			return "";
		}
		char[] plain = CryptoProvider.getDefault().decrypt(encrypted, iv);
		try {
			return new String(plain);
		} finally {
			Arrays.fill(plain, '\0');
		}
	}
}
