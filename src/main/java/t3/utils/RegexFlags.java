package t3.utils;

import java.util.regex.Pattern;

/**
 * Converts between Java regular expression flags and the option letters of MongoDB regular
 * expressions, in the letters' alphabetical order.
 */
public final class RegexFlags
{
	private static final char[] LETTERS = { 'c', 'd', 'i', 'm', 's', 't', 'u', 'x' };
	private static final int[] FLAGS = { Pattern.CANON_EQ, Pattern.UNIX_LINES, Pattern.CASE_INSENSITIVE,
			Pattern.MULTILINE, Pattern.DOTALL, Pattern.LITERAL, Pattern.UNICODE_CASE, Pattern.COMMENTS };

	private RegexFlags()
	{
	}

	/**
	 * The Java flag of one option letter; 0 for letters without one.
	 */
	public static int flagOf(char letter)
	{
		char lower = Character.toLowerCase(letter);
		for (int i = 0; i < LETTERS.length; i++)
		{
			if (LETTERS[i] == lower)
			{
				return FLAGS[i];
			}
		}
		return 0;
	}

	/**
	 * The Java flags of an option string such as "im"; unknown letters are ignored.
	 */
	public static int toPatternFlags(String options)
	{
		int flags = 0;
		if (options != null)
		{
			for (char letter : options.toCharArray())
			{
				flags |= flagOf(letter);
			}
		}
		return flags;
	}

	/**
	 * The option letters of Java flags, such as "im" for CASE_INSENSITIVE | MULTILINE.
	 */
	public static String toOptions(int flags)
	{
		StringBuilder options = new StringBuilder();
		for (int i = 0; i < LETTERS.length; i++)
		{
			if ((flags & FLAGS[i]) != 0)
			{
				options.append(LETTERS[i]);
			}
		}
		return options.toString();
	}

	/** Same as {@link #toOptions(int)}. */
	public static String toOptionString(int flags)
	{
		return toOptions(flags);
	}

	/** Same as {@link #toOptions(int)}. */
	public static String toFlagString(int flags)
	{
		return toOptions(flags);
	}
}
