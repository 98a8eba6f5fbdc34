package t3.utils;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Reads fields of documents by dotted paths such as "a.b.0.c", where a number steps into an
 * array.
 */
public final class DocumentFields
{
	private DocumentFields()
	{
	}

	/**
	 * @param ignoreCase whether keys match regardless of case
	 * @return the value at the path; empty when a step is missing or the value is null
	 */
	public static Optional<Object> getField(Map<String, Object> document, String path, boolean ignoreCase)
	{
		Object current = document;
		for (String key : path.split("\\."))
		{
			if (current instanceof Map)
			{
				current = find((Map<?, ?>) current, key, ignoreCase);
			}
			else if (current instanceof List && key.matches("\\d+"))
			{
				List<?> list = (List<?>) current;
				int index = Integer.parseInt(key);
				current = index < list.size() ? list.get(index) : null;
			}
			else
			{
				return Optional.empty();
			}
			if (current == null)
			{
				return Optional.empty();
			}
		}
		return Optional.of(current);
	}

	private static Object find(Map<?, ?> map, String key, boolean ignoreCase)
	{
		if (!ignoreCase || map.containsKey(key))
		{
			return map.get(key);
		}
		return map.entrySet().stream().filter(e -> key.equalsIgnoreCase(String.valueOf(e.getKey())))
				.map(Map.Entry::getValue).findFirst().orElse(null);
	}
}
