package t3.utils;

import java.util.Map;
import java.util.stream.Collectors;

import org.bson.Document;

/**
 * Default index names as the server gives them: each key and its direction or type joined by
 * underscores, e.g. {a: 1, b: -1} gives "a_1_b_-1".
 */
public final class IndexNames
{
	private IndexNames()
	{
	}

	public static String fromKeys(Document keys)
	{
		return keys.entrySet().stream().map(IndexNames::part).collect(Collectors.joining("_"));
	}

	private static String part(Map.Entry<String, Object> key)
	{
		Object value = key.getValue();
		// Whole numbers are written without a fraction, as 1.0 in a key document still names "_1".
		if (value instanceof Number && ((Number) value).doubleValue() == Math.rint(((Number) value).doubleValue()))
		{
			value = ((Number) value).longValue();
		}
		return key.getKey() + "_" + value;
	}
}
