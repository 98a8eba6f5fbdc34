package t3.utils;

import org.apache.commons.lang3.StringUtils;

/**
 * Text of shell statements: the statement as typed, and names written as string literals.
 */
public final class ConnectionEntry
{
	private ConnectionEntry()
	{
	}

	/**
	 * The statement as typed, without the surrounding blank space and a final semicolon; used
	 * when the statement cannot be formatted.
	 */
	public static String toRawString(String source)
	{
		String text = StringUtils.strip(source);
		return text != null && text.endsWith(";") ? text.substring(0, text.length() - 1).stripTrailing() : text;
	}

	/**
	 * A string literal's content: the matching single or double quotes around it are removed.
	 */
	public static String unquote(String literal)
	{
		if (literal == null || literal.length() < 2)
		{
			return literal;
		}
		char first = literal.charAt(0);
		if ((first == '"' || first == '\'' || first == '`') && literal.charAt(literal.length() - 1) == first)
		{
			return literal.substring(1, literal.length() - 1);
		}
		return literal;
	}
}
