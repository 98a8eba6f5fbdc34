package t3.utils;

import org.apache.commons.lang3.StringUtils;

/**
 * Texts for labels from stored values and names.
 */
public final class TextUtils
{
	private TextUtils()
	{
	}

	/** The value's text; null gives an empty text. */
	public static String asString(Object value)
	{
		return value == null ? "" : value.toString();
	}

	/** The alias the user gave an item, or its name when it has none. */
	public static String displayName(String name, String alias)
	{
		return StringUtils.isBlank(alias) ? name : alias;
	}
}
