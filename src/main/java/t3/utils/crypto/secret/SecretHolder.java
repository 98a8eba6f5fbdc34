package t3.utils.crypto.secret;

import java.util.Arrays;
import java.util.function.Consumer;

/**
 * Holds a password as characters rather than as a String, so it can be wiped. The characters are
 * only handed out inside {@link #accessChars}, each time as a copy that is wiped afterwards.
 */
public final class SecretHolder
{
	private char[] secret;

	/** Holds a copy of the characters; the caller keeps and may wipe its own array. */
	public SecretHolder(char[] secret)
	{
		this(secret, false);
	}

	/**
	 * @param secret the characters, or null for no secret
	 * @param takeOwnership true when the array was made for this holder (a text field's fresh
	 * copy, for example): it is then kept as it is instead of copied, and wiped by {@link #clear}
	 */
	public SecretHolder(char[] secret, boolean takeOwnership)
	{
		if (secret == null)
		{
			this.secret = null;
		}
		else
		{
			this.secret = takeOwnership ? secret : secret.clone();
		}
	}

	/** Whether a non-empty secret is held. */
	public boolean hasValue()
	{
		return secret != null && secret.length > 0;
	}

	/**
	 * Gives the consumer a copy of the characters, wiped when it returns; null when no secret is
	 * held.
	 */
	public void accessChars(Consumer<char[]> consumer)
	{
		if (secret == null)
		{
			consumer.accept(null);
			return;
		}
		char[] copy = secret.clone();
		try
		{
			consumer.accept(copy);
		}
		finally
		{
			Arrays.fill(copy, '\0');
		}
	}

	/** Wipes the held characters; the holder then holds no secret. */
	public void clear()
	{
		if (secret != null)
		{
			Arrays.fill(secret, '\0');
			secret = null;
		}
	}

	/** Never shows the secret. */
	@Override
	public String toString()
	{
		return hasValue() ? "SecretHolder[****]" : "SecretHolder[empty]";
	}
}
