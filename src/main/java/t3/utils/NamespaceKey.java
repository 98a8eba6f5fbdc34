package t3.utils;

import java.util.Objects;

/**
 * A database and collection name pair, for sets and map keys.
 */
public final class NamespaceKey
{
	private final String database;
	private final String collection;

	public NamespaceKey(String database, String collection)
	{
		this.database = database;
		this.collection = collection;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof NamespaceKey))
		{
			return false;
		}
		NamespaceKey other = (NamespaceKey) o;
		return Objects.equals(database, other.database) && Objects.equals(collection, other.collection);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(database, collection);
	}

	@Override
	public String toString()
	{
		return database + "." + collection;
	}
}
