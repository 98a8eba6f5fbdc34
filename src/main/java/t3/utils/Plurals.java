package t3.utils;

/**
 * Plural forms of item names for dialog texts; see {@link BinaryTypeNames}.
 */
public final class Plurals
{
	private Plurals()
	{
	}

	/** The plural of a noun: "collection" gives "collections". */
	public static String of(String word)
	{
		return BinaryTypeNames.pluralize(word, false);
	}

	/** The noun in the form that matches the count, without the count. */
	public static String pluralize(String word, int count)
	{
		return BinaryTypeNames.pluralize(word, count);
	}

	/** The count and the noun in the matching form: "3 sources". */
	public static String withCount(int count, String word)
	{
		return BinaryTypeNames.pluralize(count, word);
	}
}
