package t3.utils;

import java.util.Collection;

/**
 * Names that do not clash with names already taken.
 */
public final class NameUtils
{
	private NameUtils()
	{
	}

	/**
	 * The name itself when it is free, else the name with the first free number in brackets:
	 * "Query" gives "Query (2)" when "Query" is taken.
	 */
	public static String uniqueName(String name, Collection<String> takenNames)
	{
		if (!takenNames.contains(name))
		{
			return name;
		}
		int number = 2;
		while (takenNames.contains(name + " (" + number + ")"))
		{
			number++;
		}
		return name + " (" + number + ")";
	}
}
